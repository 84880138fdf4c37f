/*
 * Shows a list of welfare entries loaded page by page, and opens an entry's url in WebActivity
 * when it is tapped. getData resets paging and the shared list and loads page 1; pull-to-refresh
 * calls it again, and load-more calls getLoadMore for the next page while hasMore holds. Both
 * loads append to mWelList, the list handed to the adapter at construction, and then call
 * notifyDataSetChanged. pageNum and hasMore are shared by the two loads, so each load-more
 * response is checked against pageNum in case a refresh has reset it.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.melvilix.djtj.activity.WebActivity;
import com.melvilix.djtj.adapter.WelFareAdapter;
import com.melvilix.djtj.bean.WelfareBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallback;
import com.melvilix.djtj.http.utils.TCallbackLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * Paged welfare list inside a pull-to-refresh layout. Pages hold 20 rows, and hasMore stays true
 * while another page may exist.
 */
public class WelFareView extends SmartRefreshLayout {
    private static final String TAG = WelFareView.class.getSimpleName();

    private List<WelfareBean> mWelList;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private Toast toast;
    private WelFareAdapter mWelFareAdapter;
    private Context mContext;
    private int pageNum = 0;
    private boolean hasMore = true;

    public WelFareView(Context context) {
        super(context);
        this.mContext = context;
        mWelList = new ArrayList<>();
        mWelFareAdapter = new WelFareAdapter(mContext, mWelList);
        initView(context);
        // Only this constructor loads at once, and any exception thrown while starting that load
        // is dropped so construction still finishes.
        try {
            getData();
        } catch (Exception e) {
        }
    }


    public WelFareView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mWelList = new ArrayList<>();
        mWelFareAdapter = new WelFareAdapter(mContext, mWelList);
        // No first load happens here; the list stays empty until the user refreshes.
        initView(context);
    }

    public WelFareView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mWelList = new ArrayList<>();
        mWelFareAdapter = new WelFareAdapter(mContext, mWelList);
        initView(context);
    }

    private void getData() {
        // Resetting to 0 and then pre-incrementing below makes the request ask for page 1.
        pageNum = 0;
        hasMore = true;
        mWelList.clear();
        // Old rows disappear as soon as a refresh starts, even if the request then fails.
        mWelFareAdapter.notifyDataSetChanged();
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("page", "" + (++pageNum));
        parmas.put("list_rows", "20");
        OkhttpRequestUtil.get(mContext, ServiceInterface.pjsdk_gfl, parmas, false, new TCallbackLoading<ArrayList<WelfareBean>>(mContext, new TypeToken<ArrayList<WelfareBean>>() {
        }.getType()) {
            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ShowToast(errorMsg);
            }

            @Override
            public void onSuccess(ArrayList<WelfareBean> response, int id) {
                if (response != null) {
                    // A short page ends the list: 20 rows then 7 rows sets hasMore to false, and
                    // load-more then only shows a toast.
                    if (response != null && response.size() < 20) {
                        hasMore = false;
                    }
                    if (response.size() > 0) {
                        mWelList.addAll(response);
                    }
                }
                mWelFareAdapter.notifyDataSetChanged();
                // The adapter is attached to the recycler here, on each first-page success, not in
                // initView.
                mRecyclerView.setAdapter(mWelFareAdapter);
            }
        });
    }


    private void ShowToast(String s) {
        if (toast == null) {
            toast = Toast.makeText(mContext, "" + s, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + s);
        }
        toast.show();
    }

    private void initView(Context context) {
        // The inflated layout must contain views named refreshLayout and recyclerviews.
        View rootView = View.inflate(context, ResourceUtils.getLayoutId(context,"bz_welfare"), this);

        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(
                mContext.getResources().getIdentifier("refreshLayout", "id", mContext.getPackageName()));

        mRecyclerView = (RecyclerView) rootView.findViewById(
                mContext.getResources().getIdentifier("recyclerviews", "id", mContext.getPackageName()));

        // Rebuilds the recycler's layout params from only its width and height, so any other
        // values on the old params are not kept.
        LayoutParams params = new LayoutParams(mRecyclerView.getLayoutParams().width, mRecyclerView.getLayoutParams().height);
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        initClickEvent();
    }

    private void initClickEvent() {
        mWelFareAdapter.setonItemClickListener(new WelFareAdapter.OnRecycleViewItemListener() {
            @Override
            public void OnRecyItemClick(View v, int position) {
                // The position indexes mWelList directly, the same list the adapter was built
                // with.
                WelfareBean welfareBean = mWelList.get(position);
                Intent intent = new Intent(mContext, WebActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("url", welfareBean.getUrl());
                mContext.startActivity(intent);
                EventBus.getDefault().post(501, "morefragment");
            }
        });

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner closes after 2000 ms whatever the request does, and getData then
                // reloads page 1.
                refreshlayout.finishRefresh(2000);
                getData();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // hasMore turns false after a short page and only getData sets it back to true.
                if (hasMore) {
                    getLoadMore();
                    refreshlayout.finishLoadmore(2000);
                } else {
                    ShowToast("没有更多了...");
                    refreshlayout.finishLoadmore(2000);
                }
            }
        });

    }

    private void getLoadMore() {
        Map<String, Object> parmas = new HashMap<>();
        // A page that fails or comes back empty steps pageNum back, so the next load-more asks
        // for it again.
        final int page = ++pageNum;
        parmas.put("page", "" + page);
        parmas.put("list_rows", "20");
        OkhttpRequestUtil.get(mContext, ServiceInterface.pjsdk_gfl, parmas, false, new TCallback<ArrayList<WelfareBean>>(mContext, new TypeToken<ArrayList<WelfareBean>>() {
        }.getType()) {
            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
                // Steps back only while no newer load has moved pageNum: a failed page 3 with
                // pageNum still 3 leaves 2, but after a refresh has set pageNum to 1 the value
                // stays 1.
                if (page == pageNum)
                    pageNum--;
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ShowToast(errorMsg);
                if (page == pageNum)
                    pageNum--;
            }

            @Override
            public void onSuccess(ArrayList<WelfareBean> response, int id) {
                // A refresh since this request started page 1 again: these rows belong to the
                // old list.
                if (page > pageNum)
                    return;
                if (response != null) {
                    if (response != null && response.size() < 20) {
                        hasMore = false;
                    }
                    if (response.size() > 0) {
                        mWelList.addAll(response);
                    }
                }
                // A null response still notifies the adapter, which redraws the current rows
                // unchanged.
                mWelFareAdapter.notifyDataSetChanged();
            }
        });
    }
}
