/*
 * Parses results into lists like the GET list handler, but sends a form POST built from the stored
 * PostFormBuilder. execute first sets a handler that turns the JSON text into a List of the
 * callback's entity class with fastjson. Only then does it call post, so the request runs with
 * that handler in place.
 */
package com.melvilix.djtj.http.bzhttp.response;

import com.alibaba.fastjson.JSON;
import com.melvilix.djtj.http.bzhttp.HibernateListCallback;
import com.melvilix.djtj.http.bzhttp.HttpBase;
import com.melvilix.djtj.http.bzhttp.IbzRequestBuilder;
import com.melvilix.djtj.http.bzhttp.request.BzListCall;
import com.melvilix.djtj.http.bzhttp.request.PostFormBuilder;

import java.util.List;

import okhttp3.OkHttpClient;

public class ListWithPostResponseHandler extends HttpBase implements BzListCall {

    private PostFormBuilder builder;

    public ListWithPostResponseHandler(PostFormBuilder builder, OkHttpClient okHttpClient, IbzRequestBuilder bzUrlBuilder) {
        super(okHttpClient, bzUrlBuilder);
        this.builder = builder;
    }

    @Override
    public <T> void execute(final HibernateListCallback<T> callback) {
        setHttpHandler(new ResponseHandler<List<T>>() {

            @Override
            public List<T> makeJavaBean(String str) {
                return JSON.parseArray(str, callback.getEntityClass());
            }
        });

        post(builder, callback);

    }
}
