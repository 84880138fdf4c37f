/*
 * A pair of callbacks that a controller uses to show or hide the floating view.
 */
package com.melvilix.djtj.floatviewfinal.utils;

public interface FloatCallBack {
    void show();

    void hide();
}
