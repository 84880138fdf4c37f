/*
 * Pairs a request builder with a response handler: get and post give single-object calls, getList
 * and postList give list calls, and all four share OkHttpUtils' client. Each handler also gets
 * this instance as its IbzRequestBuilder to turn a request into its full address. Instances hold
 * no state.
 */
package com.melvilix.djtj.http.bzhttp;

import android.content.Context;

import com.melvilix.djtj.http.bzhttp.request.BzCall;
import com.melvilix.djtj.http.bzhttp.request.BzListCall;
import com.melvilix.djtj.http.bzhttp.request.BzRequest;
import com.melvilix.djtj.http.bzhttp.request.GetBuilder;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;
import com.melvilix.djtj.http.bzhttp.response.GetResponseHandler;
import com.melvilix.djtj.http.bzhttp.response.ListResponseHandler;
import com.melvilix.djtj.http.bzhttp.response.ListWithPostResponseHandler;
import com.melvilix.djtj.http.bzhttp.response.PostResponseHandler;
import com.melvilix.djtj.http.utils.Constant;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

/**
 * 网关请求入口: GET/POST, 单个对象或列表
 */
public class BzHttp implements IbzRequestBuilder {

    private BzHttp() {
    }

    public static BzHttp create(Context context) {
        return new BzHttp();
    }

    public BzCall get(GetBuilder builder) {
        return new GetResponseHandler(builder, client(), this);
    }

    public BzCall post(PostFormBuilder builder) {
        return new PostResponseHandler(builder, client(), this);
    }

    public BzListCall getList(GetBuilder builder) {
        return new ListResponseHandler(builder, client(), this);
    }

    public BzListCall postList(PostFormBuilder builder) {
        return new ListWithPostResponseHandler(builder, client(), this);
    }

    @Override
    public String getUrl(BzRequest request) {
        // Worked: with baseUrl null and method user/p the address is Constant.BASE_URL followed by
        // user/p; no separator is added, so any slash must already be in the prefix.
        return (request.getBaseUrl() != null ? request.getBaseUrl() : Constant.BASE_URL) + request.getMethod();
    }

    private OkHttpClient client() {
        // A shared client, so whatever is configured on OkHttpUtils, such as timeouts, applies to
        // every gateway call.
        return OkHttpUtils.getInstance().getOkHttpClient();
    }
}
