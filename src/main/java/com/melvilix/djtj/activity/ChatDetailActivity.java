/*
 * Shows a detail list for the "tid" passed in the launching Intent. Page 1 is fetched from
 * ServiceInterface.bbs_npl into mBeanList, which the ChatDetailAdapter shows under an inflated
 * header. initView starts the request and creates the adapter, and initData must run after it,
 * because initData attaches that adapter. One button's label reflects whether a fixed external
 * package is installed, and the label is updated on every resume. Pressing the button requests a
 * permission and then launches that package with a JSON SdkBean on the clipboard. If the package
 * is missing, the button installs a saved apk from external storage, or, failing that, opens
 * WebActivity at a download URL and finishes this screen.
 */
package com.melvilix.djtj.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.melvilix.djtj.adapter.ChatDetailAdapter;
import com.melvilix.djtj.base.BaseTActivity;
import com.melvilix.djtj.bean.ChatDetailBean;
import com.melvilix.djtj.bean.SdkBean;
import com.melvilix.djtj.http.utils.AppUtils;
import com.melvilix.djtj.http.utils.CommentParamsUtil;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;
import com.melvilix.djtj.provider.FileProvider;
import com.melvilix.djtj.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class ChatDetailActivity extends BaseTActivity implements PermissionUtils.PermissionGrant {

    private List<ChatDetailBean> mBeanList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;

    private ChatDetailAdapter mDetailAdapter;
    private ImageView mImg_return;
    private TextView mTitle_tv;
    private ImageView mTitle_shutdown;
    private RelativeLayout mRelativeLayout;

    private View mHeaderView;
    private Button mBtn_open;


    /**
     * getData resets this to 0 and pre-increments it, so only page 1 is ever requested, and
     * load-more is turned off in initListener.
     */
    private int pageNum = 0;

    private String mTid;

    /**
     * Holds the runtime simple class name, used as the log tag.
     */
    private String TAG = getClass().getSimpleName();

    @Override
    protected void initData() {
        mImg_return.setVisibility(View.INVISIBLE);
        mTitle_shutdown.setVisibility(View.VISIBLE);
        mTitle_tv.setText("交友详情");

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mDetailAdapter);
        mDetailAdapter.notifyDataSetChanged();

        if (AppUtils.isAppInstalled(this, "com.upgadata.up7723")){
            mBtn_open.setText("立即打开");
        }else {
            mBtn_open.setText("下载");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtils.isAppInstalled(this, "com.upgadata.up7723")) {
            mBtn_open.setText("立即打开");
        }else {
            mBtn_open.setText("下载");
        }
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            mTid = intent.getStringExtra("tid");
            Log.e("TTT", "tid=" + mTid);
        }

        // onSuccess uses mDetailAdapter, so the response must not be delivered before the next
        // line assigns the adapter.
        getData();
        // The adapter is given mBeanList itself, so the clear and addAll calls in getData change
        // what the adapter shows.
        mDetailAdapter = new ChatDetailAdapter(this, mBeanList);
        setHeader();
    }

    private void getData() {
        pageNum = 0;
        // The list is emptied before the request is sent, so a refresh whose request fails leaves
        // the list empty.
        mBeanList.clear();
        Map<String, Object> params = new HashMap<>();
        // Pre-incrementing from 0 sends "1".
        params.put("page", ++pageNum + "");
        params.put("tid", mTid);
        params.put("flag", "2");
        params.put("ordertype", "0");
        OkhttpRequestUtil.get(this, ServiceInterface.bbs_npl, params, false, new TCallbackLoading<ArrayList<ChatDetailBean>>(this, new TypeToken<ArrayList<ChatDetailBean>>() {
        }.getType()) {
            @Override
            public void onFaild(int code, String errorMsg) {
                ToastShow(errorMsg);
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ToastShow(errorMsg);
            }

            @Override
            public void onSuccess(ArrayList<ChatDetailBean> response, int id) {

                Log.e("TTT", "response=" + response.toString());
                if (null != response) {
                    mBeanList.addAll(response);
                }
                // Re-attaches the adapter and clears its stored image URLs before notifying, so
                // the rows are rebuilt from the refreshed mBeanList.
                mRecyclerView.setAdapter(mDetailAdapter);
                mDetailAdapter.clearImageUrls();
                mDetailAdapter.notifyDataSetChanged();
            }

        });
    }

    private void setHeader() {
        // The header layout is found by name and handed to the adapter, so this must run after the
        // adapter is created.
        mHeaderView = View.inflate(this, getResources().getIdentifier("subject_detail_header_layout", "layout", getPackageName()), null);
        mDetailAdapter.setHeaderView(mHeaderView);
    }


    @Override
    protected void initListener() {

        // Only pull-to-refresh is active, which fits getData always fetching page 1 and replacing
        // the list.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Closes the refresh indicator after a 2000 ms delay, whether or not getData has
                // finished.
                refreshlayout.finishRefresh(2000);
                getData();
            }
        });

        mTitle_shutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts 200 with the tag "sdkshow" on the default EventBus before closing, so
                // subscribers to that tag are notified.
                EventBus.getDefault().post(200, "sdkshow");
                finish();
            }
        });

        mBtn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // downOrInstall runs straight after the request, without waiting for the result;
                // onPermissionSuccessed does nothing.
                PermissionUtils.requestPermission(ChatDetailActivity.this, 7, ChatDetailActivity.this, false);
                downOrInstall();

            }
        });
    }

    /**
     * 跳转到盒子
     */
    private void downOrInstall() {
        boolean appInstalled = AppUtils.isAppInstalled(this, "com.upgadata.up7723");
        if (appInstalled) {//安装了，跳转到盒子
            try {
                // The SdkBean carries the game id, type 1 and the tid. It is turned into JSON and
                // left on the clipboard before the package is launched, so that package can read
                // it from there.
                SdkBean bean =new SdkBean();
                bean.setGame_id(CommentParamsUtil.game_id);
                bean.setType(1);
                bean.setTid(mTid);
                Gson gson = new Gson();
                String result = gson.toJson(bean);
                ClipboardManager cm = (ClipboardManager)
                        getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", result);
                cm.setPrimaryClip(mClipData);

                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity. The empty catch swallows the resulting exception along with any other,
                // and the click then does nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.upgadata.up7723");
                startActivity(intent);
            } catch (Exception e) {
            }

        } else {//没有安装
            // If the package is missing, the saved apk is installed when present; otherwise the
            // download page opens and this activity finishes.
            String filePath = getFilePath("7723box.apk");
            if (isFileExists(filePath)) {
                installApk("7723box.apk");
            } else {
                Intent intent1 = new Intent(this, WebActivity.class);
                intent1.putExtra("url", "http://download.example");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                finish();
            }
        }
    }


    /**
     * 判断盒子apk是否存在
     */
    private boolean isFileExists(String apkNamePath) {
        File apkFile = new File(apkNamePath);
        // Both checks are needed so that a directory with the apk's name does not count as the
        // file.
        if (apkFile.exists() && apkFile.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查存储权限，缺少时引导到设置界面
     */
    public static boolean checkDownloadGamePermission(Activity mActivity) {
        // Returns true when permission 1 is granted. Otherwise it opens the settings screen with
        // an explanatory message and returns false.
        boolean result = true;
        if (!PermissionUtils.checkSelfPermission(mActivity, 1)) {
            PermissionUtils.openSettingActivity(mActivity, "下载游戏需要开启存储权限：进入“权限”管理界面->开启“存储”权限");
            result = false;
        }
        return result;
    }


    /**
     * 安装盒子APP
     */
    private void installApk(String appName) {
        // On API 24 and above, a file Uri passed to another app is rejected. That path therefore
        // uses a content Uri from FileProvider with the authority package name + ".fileprovider",
        // and grants the receiver read access to it.
        File file = new File(getFilePath(appName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 判读版本航是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数1是 上下文，参数2 provider主键即是清单文件中provider的 authorities属性，参数3 共享的文件，即apk包的file类
            Uri apkUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", file);
            // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Below API 24 the plain file Uri is accepted.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }


    /**
     * 获取APK的文件路径
     */
    private String getFilePath(String apkName) {

        // java.io.File drops the trailing slash, so with the root /storage/emulated/0 the result
        // is /storage/emulated/0/DownLoad/7723box.apk.
        File updateDir = new File(Environment.getExternalStorageDirectory() + "/DownLoad/");
        File updateFile = new File(updateDir + "/" + apkName);
        Log.e(TAG, "updateFile=" + updateFile.toString());

        return updateFile.toString();
    }

    @Override
    protected int getLandLayoutId() {
        // Both orientations use the same "chatdetail" layout.
        return getResources().getIdentifier("chatdetail", "layout", getPackageName());
    }

    @Override
    protected int getPortraitLayoutId() {
        return getResources().getIdentifier("chatdetail", "layout", getPackageName());
    }

    @Override
    protected void findviewId() {
        // Each view is looked up by name. A missing id leaves the field null, and initData and
        // initListener would then dereference it.
        mRefreshLayout = (RefreshLayout) findViewById(getResources().getIdentifier("refreshLayout", "id", getPackageName()));
        mRecyclerView = (RecyclerView) findViewById(getResources().getIdentifier("recyclerview", "id", getPackageName()));
        mImg_return = (ImageView) findViewById(getResources().getIdentifier("title_return", "id", getPackageName()));
        mTitle_tv = (TextView) findViewById(getResources().getIdentifier("title_text", "id", getPackageName()));
        mTitle_shutdown = (ImageView) findViewById(getResources().getIdentifier("title_shutdown", "id", getPackageName()));
        mRelativeLayout = (RelativeLayout) findViewById(getResources().getIdentifier("relativelayout", "id", getPackageName()));
        mBtn_open = (Button) findViewById(getResources().getIdentifier("btn_open", "id", getPackageName()));
    }

    @Override
    public void onPermissionSuccessed(int requestCode) {
    }

    @Override
    public void onPermissionFailed(int requestCode) {
        // A denied permission only shows a toast; the install or launch has already been
        // attempted.
        ToastShow("缺少相关权限可能会影响app下载及其他功能");
    }
}
