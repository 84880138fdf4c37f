/*
 * A vertical container that stacks an optional 48dp BaseTitleView above a FrameLayout holding the
 * page content. Content is added as a view or as a layout id, and an InitUI callback can run after
 * it is added. Title and date text are passed on to the title bar.
 */
package com.melvilix.djtj.base;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BaseView extends LinearLayout implements IBaseView {

    private static final String TAG = "BaseView";
    /**
     * The value is in dp. dp2Px turns it into pixels for the title bar's height.
     */
    private final int TITLE_HEIGHT = 48;
    private FrameLayout mBaseViewSubContent;

    private boolean mIsTitleVisible = true;
    private Activity mContext;
    private BaseTitleView mTitleView;


    public BaseView(Context context, AttributeSet attrs, boolean isTitleVisible) {
        super(context, attrs);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mContext = (Activity) context;
        mIsTitleVisible = isTitleVisible;
        initView();
    }

    public BaseView(Context context) {
        this(context, null, true);
    }

    public BaseView(Context context, boolean isTitleVisible) {
        this(context, null, isTitleVisible);
    }

    private void initView() {
        setOrientation(VERTICAL);
        // When the title is hidden, mTitleView stays null. setTitleVisible, setTitle and
        // updateDate then throw NullPointerException, so call them only on views built with the
        // title visible.
        if (mIsTitleVisible) {
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(TITLE_HEIGHT)
            );

            mTitleView = new BaseTitleView(mContext);
            addView(mTitleView, titleParams);

        }

        // Added after the title, so the vertical orientation places the content frame below it.
        mBaseViewSubContent = new FrameLayout(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        mBaseViewSubContent.setLayoutParams(params);
        addView(mBaseViewSubContent);
    }


    public void addContentView(View view) {
        mBaseViewSubContent.addView(view);
    }


    @Override
    public void setTitleVisible(int visiable) {
        mTitleView.setVisibility(visiable);
    }

    @Override
    public void addContentView(@LayoutRes int viewId) {
        // The layout is inflated without a parent, so the root's layout_ attributes are dropped.
        // FrameLayout's default params (match_parent both ways) apply instead.
        View view = LayoutInflater.from(mContext).inflate(viewId, null);
        addContentView(view);
    }

    @Override
    public void showContentView(InitUI init) {
        if (init != null) {
            init.initUi();
        }
    }

    @Override
    public void showContentView(@LayoutRes int viewId, InitUI init) {
        // The content is added before the callback runs, so initUi can already find its views.
        addContentView(viewId);
        if (init != null) {
            init.initUi();
        }
    }

    @Override
    public void setTitleView(View view) {
        // Adds to the content frame, not the title area. FrameLayout draws later children over
        // earlier ones.
        mBaseViewSubContent.addView(view);
    }

    /**
     * For example, 48dp at density 2.0 gives 96px and at 1.5 gives 72px. The int cast drops any
     * fraction.
     */
    private int dp2Px(int dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

    public void setTitle(String title) {

        mTitleView.updateTitle(title);
    }

    public void updateDate(String title) {
        mTitleView.updateDate(title);
    }

    public void setBg(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

}
