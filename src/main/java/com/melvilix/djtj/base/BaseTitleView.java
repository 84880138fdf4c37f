/*
 * A title bar view that inflates a layout into itself and exposes setters for a status image
 * button, a page-title text and a date image button. The layout and all three views are found by
 * resource name at runtime, so those names must exist in the app's own package.
 */
package com.melvilix.djtj.base;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

public class BaseTitleView extends FrameLayout {
    private ImageButton titleImgButton;
    private TextView tvPageTitle;
    private ImageButton dateButton;

    public BaseTitleView(Context context) {
        super(context);
        initView(context);
    }

    public BaseTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // getIdentifier returns 0 for an unknown name. A view looked up with that id is not found,
        // and its field stays null.
        View root = LayoutInflater.from(getContext()).inflate(context.getResources().getIdentifier("view_base_title_container", "layout", context.getPackageName()), this);
        titleImgButton = (ImageButton) root.findViewById(context.getResources().getIdentifier("tv_ble_status", "id", context.getPackageName()));
        tvPageTitle = (TextView) root.findViewById(context.getResources().getIdentifier("tv_page_title", "id", context.getPackageName()));
        dateButton = (ImageButton) root.findViewById(context.getResources().getIdentifier("tv_date", "id", context.getPackageName()));
    }


    public void updateTitleImgisShow(int visible) {
        if (titleImgButton != null) {
            titleImgButton.setVisibility(visible);
            return;
        }
        // Reached only when the status button was not found in the inflated layout.
        throw new IllegalStateException("the title visiable is empty");
    }

    public void updateTitle(String text) {
        // Both null and "" are rejected with an exception rather than clearing the title.
        if (TextUtils.isEmpty(text)) {
            throw new IllegalStateException("the title value is empty");
        }
        tvPageTitle.setText(text);
    }

    public void updateTitle(@StringRes int res) {
        tvPageTitle.setText(getContext().getResources().getString(res));
    }

    public void updateDate(String text) {
        if (TextUtils.isEmpty(text)) {
            throw new IllegalStateException("the date value is empty");
        }
        // The text must be the decimal form of a drawable resource id, such as String.valueOf of a
        // generated drawable id. Any non-numeric text throws NumberFormatException.
        dateButton.setImageResource(Integer.parseInt(text));
    }

}
