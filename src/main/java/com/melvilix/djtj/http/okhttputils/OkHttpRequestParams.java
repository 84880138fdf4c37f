/*
 * Collects form fields and files into a multipart/form-data body. The URL is only stored and
 * returned, never added to the body, and getBody builds a body from everything added so far.
 */
package com.melvilix.djtj.http.okhttputils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OkHttpRequestParams {

    private String url;
    private MultipartBody.Builder builder;

    public OkHttpRequestParams(String url) {
        this.url = url;
        builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    }

    /**
     * Each file becomes its own part keyed key_index, so key "img" with two files gives img_0 and
     * img_1. Each part is named from the current milliseconds plus the index and ".png", and has
     * no media type.
     */
    public void put(String key, List<File> files) {
        for (int i = 0, length = files.size(); i < length; i++) {
            File file = files.get(i);
            String key_ = key + "_" + i;

            String name = String.valueOf(System.currentTimeMillis()) + i + ".png";

            builder.addFormDataPart(key_, name, RequestBody.create(null, file));
        }
    }

    public void put(String key, String value) {
        Log.e("OkHttpRequestParams", "key:" + key);
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            builder.addFormDataPart(key, value);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestBody getBody() {
        return builder.build();
    }
}
