/*
 * Supplies the OkHttp Callback for each call HttpBase enqueues and turns response text into T.
 */
package com.melvilix.djtj.http.bzhttp;

import com.melvilix.djtj.http.OnHttpRequest;
import com.melvilix.djtj.http.bzhttp.request.BzRequest;

import okhttp3.Callback;

public interface HttpHandler<T> {

    Callback onCallback(BzRequest request, OnHttpRequest listener);

    /**
     * 把方法的数据转成对象
     */
    T makeJavaBean(String str);
}
