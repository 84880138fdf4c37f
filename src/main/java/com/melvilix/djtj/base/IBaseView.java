/*
 * The contract for a page container with a title bar and a content area, which BaseView
 * implements. InitUI lets a caller run setup once content is shown.
 */
package com.melvilix.djtj.base;

import android.support.annotation.LayoutRes;
import android.view.View;

public interface IBaseView {

    /**
     * 设置标题是否显示
     */
    void setTitleVisible(int isVisible);

    /**
     * 添加实际内容视图
     */
    void addContentView(@LayoutRes int view);

    void showContentView(InitUI init);

    void showContentView(@LayoutRes int view, InitUI init);

    void setTitleView(View view);

    /**
     * 初始化接口
     */
    interface InitUI {
        void initUi();
    }
}
