/*
 * A menu panel with three rows. The FAQ and feedback rows each open their activity in a new task
 * and then post a code, 500 or 501, on the "morefragment" tag; SDKView answers that code by hiding
 * its floating window. The close row posts a string on the "tjsdkloginactivity2" tag. All three
 * constructors store the context and call initView, which inflates the layout into this view,
 * finds the rows and attaches their listeners.
 */
package com.melvilix.djtj.floatviewfinal.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.melvilix.djtj.activity.FAQActivity;
import com.melvilix.djtj.activity.FeedBackActivity;
import com.melvilix.djtj.floatviewfinal.utils.ResourceUtils;

import org.simple.eventbus.EventBus;

public class MoreView extends LinearLayout{
    private Context mContext;
    private LinearLayout mFAQ_ll;
    private LinearLayout mFeedback_ll;
    private LinearLayout mClose_app;

    public MoreView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public MoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public MoreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // rootView is this view itself.
        View rootView = View.inflate(context, ResourceUtils.getLayoutId(context, "bz_more"), this);

        // Row ids are resolved by name in the app package at run time. If a name is missing from
        // the layout, the id is 0, findViewById returns null, and initClickEvent then fails on
        // that row.
        mFAQ_ll = rootView.findViewById(mContext.getResources().getIdentifier("FAQ_ll", "id", mContext.getPackageName()));
        mFeedback_ll = rootView.findViewById(mContext.getResources().getIdentifier("feedback_ll", "id", mContext.getPackageName()));
        mClose_app = rootView.findViewById(mContext.getResources().getIdentifier("close_app", "id", mContext.getPackageName()));

        initClickEvent();
    }

    private void initClickEvent() {
        mFAQ_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FAQActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
                // as when this view sits in a window added through WindowManager.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                // The code is posted after the activity has started, so SDKView's onMoreViewEvent
                // hides the floating window once the new screen is on its way.
                EventBus.getDefault().post(500, "morefragment");
            }
        });
        mFeedback_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, FeedBackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                EventBus.getDefault().post(501, "morefragment");
            }
        });
        mClose_app.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post("关闭", "tjsdkloginactivity2");
            }
        });
    }
}
