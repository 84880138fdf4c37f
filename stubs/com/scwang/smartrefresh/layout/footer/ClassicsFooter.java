// A small stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, 1.0.x API), written for this project.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

/**
 * A one-line footer that reads "正在加载...", shown below the content.
 */
public class ClassicsFooter extends ClassicsText<ClassicsFooter> implements RefreshFooter {

    public ClassicsFooter(Context context) {
        // Text stays fixed; the library's footer text follows the pull state.
        super(context, "正在加载...");
    }
}
