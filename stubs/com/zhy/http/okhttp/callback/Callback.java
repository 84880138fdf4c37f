// A small stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Receives one request's outcome. parseNetworkResponse runs on the worker thread, every other
 * method on the main thread.
 */
public abstract class Callback<T> {
    public void onBefore(Request request, int id) {}
    public void onAfter(int id) {}
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;
    public abstract void onError(Call call, Exception e, int id);
    public abstract void onResponse(T response, int id);
}
