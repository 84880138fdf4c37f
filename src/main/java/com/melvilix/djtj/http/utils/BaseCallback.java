/*
 * Library callback that carries the response data key, which OkhttpRequestUtil fills in before
 * executing.
 */
package com.melvilix.djtj.http.utils;

import com.zhy.http.okhttp.callback.Callback;

public abstract class BaseCallback<T> extends Callback<T> {
    public String datakey;
}
