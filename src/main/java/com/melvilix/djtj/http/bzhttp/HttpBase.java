/*
 * Turns a BzRequest into an OkHttp Request and enqueues it. get puts the params into the query
 * string, post sends them as a form body, and both take the address from the IbzRequestBuilder.
 * The OkHttp Callback comes from the HttpHandler, so setHttpHandler must run before any get or
 * post.
 */
package com.melvilix.djtj.http.bzhttp;

import com.melvilix.djtj.http.OnHttpRequest;
import com.melvilix.djtj.http.bzhttp.request.BzRequest;
import com.melvilix.djtj.http.bzhttp.request.GetBuilder;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpBase {

    private OkHttpClient client;
    private IbzRequestBuilder bzRequestBuilder;
    /**
     * Null until setHttpHandler; enqueue would throw NullPointerException without it.
     */
    private HttpHandler httpHandler;

    public HttpBase(OkHttpClient client, IbzRequestBuilder bzRequestBuilder) {
        this.client = client;
        this.bzRequestBuilder = bzRequestBuilder;
    }

    public void setHttpHandler(HttpHandler httpHandler) {
        this.httpHandler = httpHandler;
    }

    public void get(GetBuilder builder, OnHttpRequest listener) {
        // HttpUrl.parse returns null for an address it cannot parse, so a malformed base url fails
        // here with NullPointerException.
        HttpUrl.Builder url = HttpUrl.parse(bzRequestBuilder.getUrl(builder)).newBuilder();
        for (Map.Entry<String, String> entry : builder.getParams().entrySet()) {
            // addQueryParameter encodes keys and values, and they are added in insertion order
            // because BzRequest uses a LinkedHashMap.
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        enqueue(builder, new Request.Builder().url(url.build()).build(), listener);
    }

    public void post(PostFormBuilder builder, OnHttpRequest listener) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : builder.getParams().entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // FormBody.Builder encodes each field; the address is not parsed first, so Request.Builder
        // rejects a bad url with IllegalArgumentException.
        enqueue(builder, new Request.Builder().url(bzRequestBuilder.getUrl(builder)).post(form.build()).build(), listener);
    }

    private void enqueue(BzRequest bzRequest, Request request, OnHttpRequest listener) {
        // The handler's Callback is invoked on an OkHttp worker thread, not on the main thread.
        client.newCall(request).enqueue(httpHandler.onCallback(bzRequest, listener));
    }
}
