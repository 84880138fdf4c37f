// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Hosts the content with a header above it and a footer below it, both made by the default
 * creators when the layout is attached. The header shows while a refresh runs, the footer while
 * more items load; otherwise both are gone. A drag down while the content cannot scroll up starts
 * a refresh, a drag up while it cannot scroll down starts a load when that is enabled.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private static DefaultRefreshHeaderCreater sHeaderCreater;
    private static DefaultRefreshFooterCreater sFooterCreater;

    private RefreshHeader mHeader;
    private RefreshFooter mFooter;
    private int[] mPrimaryColors;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mEnableLoadmore = true;
    private int mState = IDLE;
    private float mDownY;
    /** How far a drag must go, in pixels, to start a refresh or a load. */
    private final float mDragDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragDistance = 60 * getResources().getDisplayMetrics().density;
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHeader == null) {
            mHeader = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(getContext(), this)
                    : new ClassicsHeader(getContext());
            addView(mHeader.getView(), 0);
        }
        if (mFooter == null) {
            mFooter = sFooterCreater != null ? sFooterCreater.createRefreshFooter(getContext(), this)
                    : new ClassicsFooter(getContext());
            addView(mFooter.getView());
        }
        applyPrimaryColors();
        setState(mState);
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        mPrimaryColors = new int[primaryColorId.length];
        for (int i = 0; i < primaryColorId.length; i++) {
            mPrimaryColors[i] = getContext().getColor(primaryColorId[i]);
        }
        applyPrimaryColors();
        return this;
    }

    private void applyPrimaryColors() {
        if (mPrimaryColors != null && mHeader != null) {
            mHeader.setPrimaryColors(mPrimaryColors);
        }
        if (mPrimaryColors != null && mFooter != null) {
            mFooter.setPrimaryColors(mPrimaryColors);
        }
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finish(REFRESHING, delayed);
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return finish(LOADING, delayed);
    }

    /**
     * After the delay, ends the given state if the layout is still in it.
     */
    private RefreshLayout finish(final int state, int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == state) {
                    setState(IDLE);
                }
            }
        }, delayed);
        return this;
    }

    /**
     * The header and footer are only switched between VISIBLE and GONE here, and shown at full
     * height for the whole state; the library itself keeps the header above the content and pulls
     * it into view as the user drags.
     */
    private void setState(int state) {
        mState = state;
        if (mHeader != null) {
            mHeader.getView().setVisibility(state == REFRESHING ? VISIBLE : GONE);
        }
        if (mFooter != null) {
            mFooter.getView().setVisibility(state == LOADING ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /**
     * Follows a drag from its down event and starts a refresh or a load once it is long enough.
     * Returns true when it started one, so the content stops getting this gesture.
     */
    private boolean drag(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || mState != IDLE) {
            return false;
        }
        // This stub starts the refresh or load during the move, as soon as the drag passes a fixed
        // 60 dp, with nothing moving under the finger; the library moves the content with the drag
        // and starts the refresh only when the finger is released past the trigger height.
        float dy = ev.getY() - mDownY;
        if (dy > mDragDistance && mRefreshListener != null && !contentCanScroll(-1)) {
            setState(REFRESHING);
            mRefreshListener.onRefresh(this);
            return true;
        }
        if (dy < -mDragDistance && mEnableLoadmore && mLoadmoreListener != null && !contentCanScroll(1)) {
            setState(LOADING);
            mLoadmoreListener.onLoadmore(this);
            return true;
        }
        return false;
    }

    private boolean contentCanScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isBar(child)) {
                return child.canScrollVertically(direction);
            }
        }
        return false;
    }

    private boolean isBar(View child) {
        return (mHeader != null && child == mHeader.getView()) || (mFooter != null && child == mFooter.getView());
    }

    /**
     * The header and footer take their own heights; the content takes what is left.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bars = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isBar(child) && child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                bars += child.getMeasuredHeight();
            }
        }
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - bars),
                MeasureSpec.getMode(heightMeasureSpec));
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isBar(child) && child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, contentHeightSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height + bars, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        if (mHeader != null && mHeader.getView().getVisibility() != GONE) {
            top = mHeader.getView().getMeasuredHeight();
            mHeader.getView().layout(0, 0, r - l, top);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isBar(child)) {
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        if (mFooter != null && mFooter.getView().getVisibility() != GONE) {
            mFooter.getView().layout(0, b - t - mFooter.getView().getMeasuredHeight(), r - l, b - t);
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
