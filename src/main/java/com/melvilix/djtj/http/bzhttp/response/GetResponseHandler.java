/*
 * Runs a GET request whose JSON result is turned into one object of the class the callback names.
 * execute installs a response handler on the inherited HttpBase, then issues the request through
 * get with the stored GetBuilder. A handler passed to the four-argument constructor replaces the
 * default fastjson parsing.
 */
package com.melvilix.djtj.http.bzhttp.response;

import com.alibaba.fastjson.JSON;
import com.melvilix.djtj.http.bzhttp.HibernateCallback;
import com.melvilix.djtj.http.bzhttp.HttpBase;
import com.melvilix.djtj.http.bzhttp.HttpHandler;
import com.melvilix.djtj.http.bzhttp.IbzRequestBuilder;
import com.melvilix.djtj.http.bzhttp.request.BzCall;
import com.melvilix.djtj.http.bzhttp.request.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * 请求结果的处理类
 * 根据callback的class类型来决定确定的javabean
 */
public class GetResponseHandler extends HttpBase implements BzCall {

    private GetBuilder builder;
    /**
     * Null unless the four-argument constructor was used. When set, execute installs it instead of
     * building a parser bound to the callback's entity class.
     */
    private HttpHandler httpHandler;

    public GetResponseHandler(GetBuilder builder, OkHttpClient client, IbzRequestBuilder bzUrlBuilder) {
        super(client, bzUrlBuilder);
        this.builder = builder;
    }

    public GetResponseHandler(GetBuilder builder, OkHttpClient client, IbzRequestBuilder bzUrlBuilder, HttpHandler httpHandler) {
        this(builder, client, bzUrlBuilder);
        this.httpHandler = httpHandler;
    }

    @Override
    public <T> void execute(final HibernateCallback<T> callback) {
        if (httpHandler != null) {
            setHttpHandler(httpHandler);
        } else {
            setHttpHandler(new ResponseHandler<T>() {
                @Override
                public T makeJavaBean(String str) {
                    return JSON.parseObject(str, callback.getEntityClass());
                }
            });
        }

        get(builder, callback);
    }
}
