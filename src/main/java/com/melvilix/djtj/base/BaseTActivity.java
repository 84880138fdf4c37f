/*
 * Base for full-screen activities. onCreate hides the title bar, installs process-wide defaults
 * for pull-to-refresh headers and footers and for the shared OkHttpUtils client, and prepares app
 * and phone parameters through CommentParamsUtil. It then sets a portrait or landscape layout and
 * runs the subclass hooks in a fixed order. Subclasses supply the two layout ids and the four init
 * steps. The class also reports resume and pause to the Umeng analytics agent and offers one
 * reusable Toast for short messages.
 */
package com.melvilix.djtj.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.melvilix.djtj.http.utils.CommentParamsUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public abstract class BaseTActivity extends Activity {

    private static final String TAG = BaseTActivity.class.getSimpleName();
    /**
     * Created on the first ToastShow call and reused after that, so quick repeated calls replace
     * the text on screen instead of queuing several toasts.
     */
    private Toast mToast;
    /**
     * Set to this in onCreate. It is null before then, which is also what getmContext returns if
     * called earlier.
     */
    private BaseTActivity mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Android needs window features requested before any content is set, so this has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        mContext = this;

        // Both setters are static on SmartRefreshLayout, so they apply to every refresh layout
        // created later in the process, not only to this activity's.
        initSmartRefresh();

        initOkHttpUtils();

        CommentParamsUtil.initAppParams(mContext);
        CommentParamsUtil.initPhoneParams(mContext);

        // The results of these four calls are only logged; nothing later in onCreate depends on
        // them.
        String gameID = CommentParamsUtil.gettxtGameID(mContext, "gameId.txt");
        String gameName = CommentParamsUtil.gettxtGameID(mContext, "gameName.txt");
        boolean nameCopied = CommentParamsUtil.fileCopyToFiles(mContext, "gameName.txt");
        boolean idCopied = CommentParamsUtil.fileCopyToFiles(mContext, "gameId.txt");
        Log.e(TAG, "gameID" + "=" + gameID + "gameName" + "=" + gameName + "b =" + nameCopied + " , b1= " + idCopied);

        // The layout is chosen by the orientation at creation time. The hooks run after it in this
        // order: initView, findviewId, initListener, initData. Any hook that looks up views needs
        // this order.
        setContentView(getLayoutId());
        initView();
        findviewId();
        initListener();
        initData();
    }

    protected void initSmartRefresh() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Both colour ids are resolved by name at runtime. getIdentifier returns 0 when a
                // name is not found in the package.
                layout.setPrimaryColorsId(getResources().getIdentifier("color_bg_00", "color", getPackageName()), getResources().getIdentifier("white", "color", mContext.getPackageName()));
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }

    /**
     * Starts from the current shared client, because newBuilder keeps that client's settings. It
     * adds a logging interceptor and 5-second connect and read timeouts, then installs the result
     * as the client that every later OkHttpUtils request uses. This runs on every onCreate of
     * every subclass.
     */
    private static void initOkHttpUtils() {
        OkHttpUtils instance = OkHttpUtils.getInstance();
        OkHttpClient okHttpClient = instance
                .getOkHttpClient()
                .newBuilder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(5000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void destroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This only logs. The layout picked in onCreate is not reloaded here, so a rotation
        // delivered to this method keeps the layout the activity started with.
        Log.e(TAG, "onConfigurationChanged:" + newConfig.orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed: the screens close through their own buttons, which bring the panel
        // back. Other keys, such as volume, get Activity's default handling.
        Log.e(TAG, " KEYCODE =" + keyCode + " KEYEVENT =4");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Nullable
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    public Context getmContext() {
        return mContext;
    }

    private int getLayoutId() {
        int orientation = getResources().getConfiguration().orientation;
        Log.e(TAG, "getLayoutId:" + orientation);
        return getLayoutIdByConfig(orientation);

    }

    /**
     * Only ORIENTATION_PORTRAIT selects the portrait id. ORIENTATION_LANDSCAPE and
     * ORIENTATION_UNDEFINED both fall to the landscape id.
     */
    private int getLayoutIdByConfig(int orientation) {
        return (Configuration.ORIENTATION_PORTRAIT == orientation) ? getPortraitLayoutId() : getLandLayoutId();
    }

    protected abstract int getPortraitLayoutId();

    protected abstract int getLandLayoutId();

    protected abstract void findviewId();

    protected abstract void initListener();

    protected abstract void initData();

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so each visible period of the activity is
        // reported as a start and an end.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected abstract void initView();

    public void ToastShow(String showtext) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, showtext, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(showtext);
        }
        mToast.show();
    }

    /**
     * Shows the number itself as text; for example, 42 shows "42". The value is not treated as a
     * string resource id.
     */
    public void ToastShow(int number) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, number + "", Toast.LENGTH_SHORT);
        } else {
            mToast.setText(number + "");
        }
        mToast.show();
    }
}
