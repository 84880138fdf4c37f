/*
 * Scrollable thread list for one forum board, with pull-to-refresh and load-more paging. getData
 * starts over from page 1 and getMoreData appends the next page. Both send the same query, 20 rows
 * per page for fid 96, and differ only in the page number and in how they handle the result.
 * pageNum and hasMore are the shared paging state: refresh resets them, while load-more advances
 * pageNum and clears hasMore on a short page. Tapping a row opens ChatDetailActivity for that
 * thread.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.melvilix.djtj.activity.ChatDetailActivity;
import com.melvilix.djtj.adapter.ChatAdapter;
import com.melvilix.djtj.bean.ChatBean;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;
import com.melvilix.djtj.http.utils.OkhttpRequestUtil;
import com.melvilix.djtj.http.utils.ServiceInterface;
import com.melvilix.djtj.http.utils.TCallbackLoading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class ChatView extends FrameLayout {
    private static final String TAG = "ChatView";
    private SmartRefreshLayout mPullToRefreshLayout;//下拉刷新
    private RecyclerView recyclerView;
    /**
     * Backing list owned by this view and shared with ChatAdapter. It is cleared and refilled in
     * place, so the adapter keeps the same reference.
     */
    private List<ChatBean.ThreadlistBean> mChatBeans;
    private ChatAdapter mChatAdapter;
    private Context mContext;
    /**
     * The last page requested. 0 means no page has been requested yet.
     */
    private int pageNum = 0;
    /**
     * Becomes false once a page returns fewer than 20 rows. Load-more then sends no requests until
     * a refresh.
     */
    private boolean hasMore = true;
    private Toast toast;


    /**
     * Only this constructor loads the first page. The inflation constructors build the view and
     * wait for a refresh.
     */
    public ChatView(Context context) {
        super(context);
        mContext = context;
        mChatBeans = new ArrayList<>();
        initView(context);
        getData();//加载第一次数据
    }

    public ChatView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mChatBeans = new ArrayList<>();
        initView(context);
    }

    public ChatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mChatBeans = new ArrayList<>();
        initView(context);

    }

    private void initView(Context context) {
        View rootView = View.inflate(context, ResourceUtils.getLayoutId(context, "bz_chatview"), this);
        mPullToRefreshLayout = rootView.findViewById(mContext.getResources().getIdentifier("refreshLayout", "id", mContext.getPackageName()));//下拉刷新
        recyclerView = rootView.findViewById(mContext.getResources().getIdentifier("recyclerview", "id", mContext.getPackageName()));


        // The adapter is created here but attached to the RecyclerView only in getData's success
        // callback.
        mChatAdapter = new ChatAdapter(getContext(), mChatBeans);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        SmartRefreshLayout.LayoutParams params = new SmartRefreshLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);

        initClickEvent();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Logs the incoming specs and the size measured by super before setting the final
        // dimension.
        int Wsize = MeasureSpec.getSize(widthMeasureSpec);
        int Wmode = MeasureSpec.getMode(widthMeasureSpec);
        Log.e(TAG, "Wsize =" + Wsize + ", Wmode =" + Wmode);

        int Hsize = MeasureSpec.getSize(heightMeasureSpec);
        int Hmode = MeasureSpec.getMode(heightMeasureSpec);
        Log.e(TAG, "Hsize =" + Hsize + ", Hmode =" + Hmode);

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        Log.e(TAG, " measuredWidth=" + measuredWidth + ", measuredHeight=" + measuredHeight);

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(Wsize, Wmode),
                MeasureSpec.makeMeasureSpec(Hsize, Hmode));
    }

    private void initClickEvent() {

        //下拉刷新
        mPullToRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Closes the refresh header after 2000 ms, whatever the request does. getData then
                // reloads from page 1.
                refreshlayout.finishRefresh(2000);
                //重新加载数据
                getData();
            }
        });
        mPullToRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // finishLoadmore runs right after the request is sent, not when it returns, so the
                // footer closes before the new rows arrive.
                if (hasMore) {
                    getMoreData();
                    refreshlayout.finishLoadmore();
                } else {

                    ShowToast("没有更多了...");
                    refreshlayout.finishLoadmore();
                }
            }
        });
        mChatAdapter.setOnItemClickListener(new ChatAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String tid, int position, String authorid) {

                // Posts 501 under tag "morefragment" before the detail screen opens.
                EventBus.getDefault().post(501, "morefragment");
                Intent intent = new Intent(mContext, ChatDetailActivity.class);
                intent.putExtra("tid", tid);
                intent.putExtra("msgBox", false);
                intent.putExtra("position", position);
                intent.putExtra("authorid", authorid);
                // Starting an activity from a context that is not an Activity requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Refresh resets paging. pageNum goes back to 0 and the pre-increment below sends page 1. hasMore
     * is set to true so load-more works again.
     */
    private void getData() {
        // The list is emptied and shown empty at once, before the new page arrives.
        mChatBeans.clear();
        mChatAdapter.notifyDataSetChanged();
        hasMore = true;
        pageNum = 0;
        Map<String, Object> params = new HashMap<>();
        params.put("page", "" + (++pageNum));
        params.put("fid", "96");
        params.put("flag", "1");
        params.put("orderby", "1");
        params.put("filter", "1");
        // list_rows fixes the page size at 20, the same threshold getMoreData uses to detect the
        // last page.
        params.put("list_rows", "20");
        params.put("params_version_code", "2.0");
        // On failure or no data, the server's message is shown and the list stays empty after the
        // clear above.
        OkhttpRequestUtil.get(mContext, ServiceInterface.bbs_ntls, params, new TCallbackLoading<ChatBean>(mContext, ChatBean.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
            }

            @Override
            public void onNoData(int code, String errorMsg) {
                ShowToast(errorMsg);
            }

            @Override
            public void onSuccess(ChatBean response, int id) {
                // A null response still refreshes the adapter and attaches it, which leaves an
                // empty list.
                if (response != null) {
                    mChatBeans.addAll(response.getThreadlist());
                    Log.e("TTT", "==" + response.toString());
                }
                mChatAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(mChatAdapter);
            }
        });
    }

    /**
     * Loads the next page and appends it to the list. Unlike getData, it keeps the existing rows
     * and does not reattach the adapter.
     */
    private void getMoreData() {
        Map<String, Object> params = new HashMap<>();
        // Advances to the next page. pageNum keeps counting until getData resets it, and steps back
        // when this page fails or comes back empty, so the next load-more asks for it again.
        final int page = ++pageNum;
        params.put("page", "" + page);
        params.put("fid", "96");
        params.put("flag", "1");
        params.put("orderby", "1");
        params.put("filter", "1");
        params.put("list_rows", "20");
        params.put("params_version_code", "2.0");
        OkhttpRequestUtil.get(mContext, ServiceInterface.bbs_ntls, params, new TCallbackLoading<ChatBean>(mContext, ChatBean.class) {
            @Override
            public void onFaild(int code, String errorMsg) {
                ShowToast(errorMsg);
                // Steps back only if no newer request has moved pageNum on, so an older failure
                // cannot undo a later page.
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
            public void onSuccess(ChatBean response, int id) {
                // A refresh since this request started page 1 again: these rows belong to the
                // old list.
                if (page > pageNum)
                    return;
                // A page shorter than list_rows (20) is treated as the last one. For example, 13
                // rows on page 3 sets hasMore to false, and later load-more attempts only show
                // "没有更多了..." without sending a request.
                if (response != null && response.getThreadlist().size() < 20)
                    hasMore = false;
                if (response != null) {
                    // Rows are appended after the existing ones. hasMore was already set above
                    // from this page's size.
                    mChatBeans.addAll(response.getThreadlist());
                    Log.e("TTT", "==" + response.toString());
                }
                mChatAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Reuses one Toast, so a new message replaces the current one.
     */
    public void ShowToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText("" + msg);
        }
        toast.show();
    }

}
