/*
 * Shows a paged list of entries fetched from the server inside a pull-to-refresh layout, plus a
 * bottom bar whose button opens or fetches a companion app. getData loads page 1 and replaces the
 * list, and getMoreData appends further pages into that first result; both share pageNum and
 * hasMore to track paging. Tapping an item stores its id in commentId and shows the bar. The
 * button then runs downOrInstall, which passes that id to the companion app through the clipboard,
 * installs a downloaded APK, or opens a download page.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.melvilix.djtj.activity.WebActivity;
import com.melvilix.djtj.adapter.StratetyAdapter;
import com.melvilix.djtj.bean.SdkBean;
import com.melvilix.djtj.bean.StratetyBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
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

/**
 * Only the one-argument constructor loads data, builds the adapter and wires listeners; the other
 * two only inflate the layout, so mStratetyAdapter stays null for them.
 */
public class StratetyView extends FrameLayout implements PermissionUtils.PermissionGrant {

    private static final String TAG = "StratetyView";
    private Context   mContext;
    private SmartRefreshLayout mRefreshLayout;
    private StratetyAdapter    mStratetyAdapter;
    /**
     * Holds at most one bean after a load: getData adds the whole page-1 response as one element,
     * and later pages go into that element's inner list.
     */
    private List<StratetyBean> mStratetyList  = new ArrayList<>();
    private View               mHeaderView;
    private RelativeLayout     relativeLayout;
    private Button             openBtn;
    private Toast              toast;
    private Handler            mHandler;
    /**
     * Last page requested; getData sets it to 1, and each load-more raises it by one before
     * sending.
     */
    private int                pageNum        = 0;
    /**
     * Set true by every refresh and false once a page returns fewer than 20 rows, e.g. a page of
     * 13.
     */
    private boolean            hasMore;
    private RecyclerView       mRecyclerView;
    /**
     * Stays -1 until an item tap sets it, so a button press before any tap sends "-1" as the
     * comment id.
     */
    private int                commentId      = -1;
    private int                permissions[]= new int[]{7, 1, 6, 2, 4};


    /**
     * Order matters: initView must create mHeaderView and openBtn before the adapter takes the
     * header and refreshEvent attaches listeners.
     */
    public StratetyView(@NonNull Context context) {
        super(context);
        mContext = context;
        initView(context);
        getData();
        mStratetyAdapter = new StratetyAdapter(mContext, mStratetyList);
        mStratetyAdapter.setHeaderView(mHeaderView);
        mStratetyAdapter.notifyDataSetChanged();
        refreshEvent();
    }

    public StratetyView(@NonNull Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        mContext = context;
        initView(context);
    }

    public StratetyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }


    private void initView(Context context) {

        // Passing this as root attaches the inflated layout to this FrameLayout, so rootView is
        // this view; ids below are looked up by name at runtime through getIdentifier.
        View  rootView = View.inflate(context, ResourceUtils.getLayoutId(context, "bz_stratety"), this);
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(getResources().getIdentifier
                ("refreshLayout", "id", mContext.getPackageName()));
        mRecyclerView = (RecyclerView) rootView.findViewById(getResources().getIdentifier
                ("recyclerview", "id", mContext.getPackageName()));
        relativeLayout = (RelativeLayout) rootView.findViewById(getResources().getIdentifier
                ("relativelayout", "id", mContext.getPackageName()));
        openBtn = (Button) rootView.findViewById(getResources().getIdentifier
                ("btn_open", "id", mContext.getPackageName()));
        // Replaces the RecyclerView's inflated params with SmartRefreshLayout.LayoutParams that
        // keep the same width and height.
        SmartRefreshLayout.LayoutParams params           = new SmartRefreshLayout.LayoutParams(mRecyclerView
                .getLayoutParams().width, mRecyclerView.getLayoutParams().height);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        setHeaderView(mRecyclerView);
    }

    /**
     * Inflates with the RecyclerView as parent but attachToRoot false, so the header gets matching
     * layout params without being added; the adapter shows it as its header.
     */
    private void setHeaderView(RecyclerView view) {

        mHeaderView = LayoutInflater.from(mContext).inflate(mContext.getResources()
                .getIdentifier("stratety_header", "layout", mContext.getPackageName()), view,
                false);
    }


    /**
     * Needs mStratetyAdapter already built, since the item listener is set on it.
     */
    private void refreshEvent() {

        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downOrInstall();
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // Ends the refresh animation after 2000 ms, whether or not the request started
                // next has returned.
                refreshlayout.finishRefresh(2000);
                getData();
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {

                // hasMore is only cleared by a short page, so the first load-more after a refresh
                // always sends a request.
                if (hasMore) {
                    getMoreData();
                    refreshlayout.finishLoadmore(2000);
                } else {
                    toastShow(mContext, "没有更多了...");
                    refreshlayout.finishLoadmore(2000);
                }
            }
        });


        // The adapter reports the tapped item's id; it is kept for the clipboard payload and the
        // bar is shown or toggled.
        mStratetyAdapter.setOnItemLockClickListener(new StratetyView.OnItemLockClickListener() {
            @Override
            public void setShowBottom(View view, int id) {

                commentId = id;
                setBottomVisiable();

            }
        });
    }

    /**
     * Three outcomes: if the companion package is installed it is launched with a payload;
     * otherwise a downloaded APK is installed if present, else a download page is opened. Any
     * exception on the launch path is swallowed, so a failed launch does nothing visible.
     */
    private void downOrInstall(){

        boolean installed = AppUtils.isAppInstalled(mContext, "com.upgadata.up7723");
        if (installed) {
            try {
                SdkBean sdkBean = new SdkBean();
                sdkBean.setType(0);
                sdkBean.setGame_id(CommentParamsUtil.game_id);
                // The payload is type 0, the game id and the comment id as a string, serialized to
                // JSON by Gson.
                sdkBean.setComment_id("" + commentId);
                Gson   gson    = new Gson();
                String jsonstr = gson.toJson(sdkBean);
                ClipboardManager cm    = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData         clipData = ClipData.newPlainText("Label", jsonstr);
                // The JSON goes on the clipboard as plain text before the app is launched, so the
                // launched app can read it.
                cm.setPrimaryClip(clipData);
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage("com.upgadata.up7723");
                mContext.startActivity(intent);
            } catch (Exception e) {

            }
        } else {
            // Looks only in the fixed download folder under external storage, not at any other
            // path.
            String filePath = getFilePath("7723box.apk");
            if (isFileExists(filePath)) {
                installApk("7723box.apk");
            } else {
                // Posts 500 under the tag "morefragment" to EventBus subscribers before opening
                // the web page.
                EventBus.getDefault().post(500, "morefragment");
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", "http://download.example");
                mContext.startActivity(intent);
            }
        }

    }

    /**
     * Opens the system installer for the named APK in the download folder.
     */
    private void installApk(String apkName) {

        File   file         = new File(getFilePath(apkName));
        Intent intent       = new Intent(Intent.ACTION_VIEW);
        Uri    apkUri;
        // NEW_TASK is needed because mContext may not be an Activity, and starting an activity
        // from a non-Activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(mContext,
                    mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    /**
     * java.io.File collapses the doubled slash, so "7723box.apk" becomes
     * ".../DownLoad/7723box.apk" under the external storage root; each call logs the path at error
     * level.
     */
    private String getFilePath(String apkName) {
        File updateDir  = new File(Environment.getExternalStorageDirectory() + "/DownLoad/");
        File updateFile = new File(updateDir + "/" + apkName);
        Log.e(TAG, "updateFile=" + updateFile.toString());
        return updateFile.toString();
    }

    /**
     * A directory with the same name returns false, since it must also be a regular file.
     */
    private boolean isFileExists(String apkNamePath) {
        File file = new File(apkNamePath);
        return file.exists() && file.isFile();
    }


    /**
     * Labels the button by whether the companion package is installed, then shows the bar for 3000
     * ms.
     */
    public void setBottomVisiable() {

        if (relativeLayout != null) {

            boolean installed = AppUtils.isAppInstalled(mContext, "com.upgadata.up7723");
            if (installed) {
                openBtn.setText("立即打开");
            } else {
                openBtn.setText("下载");
            }
            // A call while a hide is pending only drops the handler reference; the runnable
            // already posted still hides the bar when its 3000 ms end, and the next call shows it
            // again.
            if (mHandler != null) {
                mHandler = null;
            } else {
                relativeLayout.setVisibility(View.VISIBLE);
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        relativeLayout.setVisibility(View.GONE);
                        mHandler = null;
                    }
                }, 3000);
            }
        }
    }


    /**
     * Requests the next page of 20 rows with the same game id as getData.
     */
    private void getMoreData() {

        Map<String, Object> params = new HashMap<>();
        params.put("game_id", CommentParamsUtil.game_id);
        // A page that fails or comes back empty steps pageNum back, so the next load-more asks
        // for it again.
        final int page = ++pageNum;
        params.put("page", "" + page);
        params.put("list_rows", 20 + "");
        OkhttpRequestUtil.get(mContext, ServiceInterface.pjsdk_ggl, params, new
                TCallbackLoading<StratetyBean>(mContext, StratetyBean.class) {
                    @Override
                    public void onFaild(int code, String errorMsg) {

                        toastShow(mContext, errorMsg);
                        // The page == pageNum check stops a stale failure from rewinding: after a
                        // refresh pageNum is 1, so a failed page 2 leaves it alone.
                        if (page == pageNum)
                            pageNum--;
                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {

                        toastShow(mContext, errorMsg);
                        if (page == pageNum)
                            pageNum--;
                    }

                    @Override
                    public void onSuccess(final StratetyBean response, int id) {

                        // A refresh since this request started page 1 again: these rows belong to the
                        // old list.
                        if (page > pageNum)
                            return;
                        try {
                            // Fewer than 20 rows, or no list, means the server has run out, so
                            // later load-mores only toast.
                            if (response.getList() == null || response.getList().size() < 20) {
                                hasMore = false;
                            }
                            if (response != null) {
                                // Appends to the inner list of the bean loaded by getData, so the
                                // adapter shows one growing list rather than one row per page.
                                mStratetyList.get(0).getList().addAll(response.getList());
                                mStratetyAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // super measures the children with the incoming specs; the values logged after it are the
        // measured results.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int Wmode  = MeasureSpec.getMode(widthMeasureSpec);
        int Wsize  = MeasureSpec.getSize(widthMeasureSpec);
        Log.e(TAG, " Wmode=" + Wmode + ", Wsize=" + Wsize);
        int Hmode  = MeasureSpec.getMode(heightMeasureSpec);
        int Hsize  = MeasureSpec.getSize(heightMeasureSpec);
        Log.e(TAG, " Hmode=" + Hmode + ", Hsize=" + Hsize);
        int width  = getMeasuredWidth();
        int height = getMeasuredHeight();
        Log.e(TAG, " measuredWidth=" + width + ", measuredHeight=" + height);
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(Wsize, Wmode), MeasureSpec.makeMeasureSpec
                (Hsize, Hmode));
    }

    /**
     * Clears the list and paging state, then fetches page 1 and sets the adapter once it arrives.
     */
    private void getData() {

        mStratetyList.clear();
        // The constructor's first load runs before the adapter exists.
        if (mStratetyAdapter != null)
            mStratetyAdapter.notifyDataSetChanged();
        pageNum = 0;
        // Reset before the request, so a load-more during a refresh asks for page 2 of the new
        // list.
        hasMore = true;
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", CommentParamsUtil.game_id);
        // pageNum was just zeroed, so this always requests page 1 and leaves pageNum at 1.
        params.put("page", "" + ++pageNum);
        params.put("list_rows", 20 + "");
        OkhttpRequestUtil.get(mContext, ServiceInterface.pjsdk_ggl, params, new
                TCallbackLoading<StratetyBean>(mContext, StratetyBean.class) {
                    @Override
                    public void onFaild(int code, String errorMsg) {

                        toastShow(mContext, errorMsg);
                    }

                    @Override
                    public void onNoData(int code, String errorMsg) {

                        toastShow(mContext, errorMsg);
                    }

                    @Override
                    public void onSuccess(StratetyBean response, int id) {

                        if (response != null) {
                            // The whole response is one list element; getMoreData relies on it
                            // being at index 0.
                            mStratetyList.add(response);
                            Log.e(TAG, "mStratetyList =" + mStratetyList.size() + mStratetyList
                                    .toString());
                            mStratetyAdapter.notifyDataSetChanged();
                            mRecyclerView.setAdapter(mStratetyAdapter);
                        }
                    }
                });
    }

    /**
     * One Toast is reused so rapid messages replace its text instead of queueing; a null string
     * shows as "null", and only the first call's context is used.
     */
    public void toastShow(Context c, String s) {

        if (toast == null) {
            toast = Toast.makeText(c, "" + s, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + s);
        }
        toast.show();
    }

    /**
     * Same reuse as the string version, showing the number as text.
     */
    public void toastShow(Context c, int i) {

        if (toast == null) {
            toast = Toast.makeText(c, "" + i, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + i);
        }
        toast.show();
    }



    /**
     * Both permission callbacks ignore requestCode; a grant reruns the button action.
     */
    @Override
    public void onPermissionSuccessed(int requestCode) {

        downOrInstall();
    }

    @Override
    public void onPermissionFailed(int requestCode) {

        toastShow(mContext, "缺少相关权限可能导致app相关功能无法正常运行");
    }

    /**
     * Implemented here and handed to the adapter, which calls setShowBottom with the tapped item's
     * id.
     */
    public interface OnItemLockClickListener {

        void setShowBottom(View view, int id);
    }


}
