/*
 * Runs a form POST whose JSON result becomes a single object of the callback's entity class.
 * Unlike the GET variant it takes no custom handler. Every execute installs a fresh fastjson
 * handler bound to the given callback and then calls post with the stored builder.
 */
package com.melvilix.djtj.http.bzhttp.response;

import com.alibaba.fastjson.JSON;
import com.melvilix.djtj.http.bzhttp.HibernateCallback;
import com.melvilix.djtj.http.bzhttp.HttpBase;
import com.melvilix.djtj.http.bzhttp.IbzRequestBuilder;
import com.melvilix.djtj.http.bzhttp.request.BzCall;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;

import okhttp3.OkHttpClient;

public class PostResponseHandler extends HttpBase implements BzCall {


    PostFormBuilder builder;

    public PostResponseHandler(PostFormBuilder builder, OkHttpClient client, IbzRequestBuilder bzUrlBuilder) {
        super(client, bzUrlBuilder);
        this.builder = builder;
    }

    @Override
    public <T> void execute(final HibernateCallback<T> callback) {
        setHttpHandler(new ResponseHandler<T>() {
            @Override
            public T makeJavaBean(String str) {
                return JSON.parseObject(str, callback.getEntityClass());
            }
        });

        post(builder, callback);

    }
}
