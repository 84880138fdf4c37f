/*
 * Keeps a vertical stack of one row per adapter item with exactly one row visible: currentFlag is
 * 1-based, so flag n shows child n-1 and sets every other child GONE. setAdapter rebuilds the rows
 * and reapplies the stored flag, and hide moves it on cyclically.
 */
package com.melvilix.djtj;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * SlideView's account-type list: one row per adapter item, of which only the row of the current
 * flag (1 for the first) is shown.
 */
public class SlideLayout extends LinearLayout {
    /**
     * 1-based and kept across setAdapter, so a new adapter opens on the same position.
     */
    private int currentFlag = 1;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
        // Needed because freshly added rows all start visible.
        setCurrentFlag(currentFlag);
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
        for (int i = 0; i < getChildCount(); i++) {
            // A flag of 0, or one above the child count, matches no index, so every row goes GONE.
            getChildAt(i).setVisibility(i == currentFlag - 1 ? VISIBLE : GONE);
        }
    }

    /**
     * Hides the shown row in favour of the next one, after the last the first again, and returns
     * the new flag.
     */
    public int hide() {
        // Worked: with 3 rows, flag 3 gives 3 % 3 + 1 = 1 and flag 1 gives 2. Needs at least one
        // row, because with none the modulo throws ArithmeticException.
        setCurrentFlag(currentFlag % getChildCount() + 1);
        return currentFlag;
    }
}
