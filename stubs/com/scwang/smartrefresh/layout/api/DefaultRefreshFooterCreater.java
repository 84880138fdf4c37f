// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
