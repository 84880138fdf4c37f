// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * The one-line text view that the classic header and footer share.
 */
public abstract class ClassicsText<T extends ClassicsText<T>> extends TextView {

    protected ClassicsText(Context context, String text) {
        super(context);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setText(text);
    }

    /**
     * The layout always places the header above and the footer below the content (Translate).
     */
    @SuppressWarnings("unchecked")
    public T setSpinnerStyle(SpinnerStyle style) {
        // The style is ignored here; the library's classic header and footer keep it and move by
        // it.
        return (T) this;
    }

    public View getView() {
        return this;
    }

    /**
     * The first colour is the background, the second the text.
     */
    public void setPrimaryColors(int... colors) {
        setBackgroundColor(colors[0]);
        if (colors.length > 1) {
            setTextColor(colors[1]);
        }
    }
}
