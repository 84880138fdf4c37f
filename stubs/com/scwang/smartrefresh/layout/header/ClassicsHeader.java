// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

/**
 * A one-line header that reads "正在刷新...", shown above the content.
 */
public class ClassicsHeader extends ClassicsText<ClassicsHeader> implements RefreshHeader {

    public ClassicsHeader(Context context) {
        // Text stays fixed; the library's header text follows the pull state.
        super(context, "正在刷新...");
    }
}
