// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * The view shown above the content while a refresh runs.
 */
public interface RefreshHeader {
    View getView();

    void setPrimaryColors(int... colors);
}
