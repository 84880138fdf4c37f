/*
 * Parses the gateway envelope on the worker thread and sends the outcome to three abstract hooks:
 * onSuccess for data, onNoData for an empty payload and onFaild for any error. mCode and mMsg
 * carry the last status from parseNetworkResponse to onError or onResponse. The target type comes
 * from the constructor, so generic lists can be parsed through a Type.
 */
package com.melvilix.djtj.http.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 解析网关返回: public_response.code 为 20000 时取 datakey 下的数据
 */
public abstract class TCallback<T> extends BaseCallback<T> {

    protected Context mContext;
    private Type mType;
    /**
     * Status shared between parsing and delivery; reset at every parse so a reused callback does
     * not report an older code.
     */
    private int mCode = 9999;
    private String mMsg = "网络错误";

    public TCallback(Context context, Class<T> clazz) {
        this(context, (Type) clazz);
    }

    public TCallback(Context context, Type type) {
        mContext = context;
        mType = type;
    }

    public abstract void onSuccess(T response, int id);

    public abstract void onFaild(int code, String errorMsg);

    public abstract void onNoData(int code, String errorMsg);

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        mCode = 9999;
        mMsg = "解析异常";
        Gson gson = new Gson();
        // The body can be read only once, so this string is the only copy available.
        JsonObject json = gson.fromJson(response.body().string(), JsonObject.class);
        // A missing key or a non-numeric code throws here and leaves mCode 9999 with mMsg 解析异常,
        // which onError passes to onFaild.
        mCode = Integer.parseInt(json.getAsJsonObject("public_response").get("code").getAsString());
        JsonElement data = json.get(datakey);
        if (mCode != 20000) {
            // The message comes from sub_msg, and the thrown exception reaches onError, which
            // reports this code and message.
            mMsg = data.getAsJsonObject().get("sub_msg").getAsString();
            throw new Exception(mMsg);
        }
        mMsg = "暂无数据";
        // Worked: data of {}, [] or "" matches the pattern and gives null, which onResponse turns
        // into onNoData with 暂无数据.
        if (data == null || data.isJsonNull() || data.toString().matches("\\{}|\\[]|\"\"")) {
            return null;
        }
        return gson.fromJson(data, mType);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Only the stored code and message are passed on; the exception itself is dropped.
        onFaild(mCode, mMsg);
    }

    @Override
    public void onResponse(T response, int id) {
        if (response == null) {
            onNoData(mCode, mMsg);
        } else {
            onSuccess(response, id);
        }
    }
}
