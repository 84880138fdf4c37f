/*
 * Supplies, through getReLayout, a layout view that the holder of the listener can use.
 */
package com.melvilix.djtj.Iinterface;

import android.view.View;

/**
 * 获取下方可见视图布局对象
 */
public interface OnBottomVisiableListener {
    View getReLayout();
}
