/*
 * Turns an OkHttp callback into a two-stage JSON parse and delivers the outcome on the Android
 * main thread. onCallback returns a Callback that reads the body and takes the status code from
 * the public_response object. It hands the method-specific data text to makeJavaBean, which
 * subclasses supply. Every path, success or failure, ends in one listener call posted through a
 * Handler on the main looper, so listeners run on the main thread.
 */
package com.melvilix.djtj.http.bzhttp.response;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.melvilix.djtj.http.ErrorResponse;
import com.melvilix.djtj.http.OnHttpRequest;
import com.melvilix.djtj.http.SuccessResponse;
import com.melvilix.djtj.http.bzhttp.HttpHandler;
import com.melvilix.djtj.http.bzhttp.request.BzRequest;
import com.melvilix.djtj.http.utils.AppUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResponseHandler<T> implements HttpHandler<T> {


    private boolean debug = false;

    @Override
    public Callback onCallback(final BzRequest request, final OnHttpRequest listener) {

        return new Callback() {
            // Filled by onResponse. The finally block sends successResponse when it is set and
            // errorResponse otherwise.
            private ErrorResponse errorResponse;
            private SuccessResponse<T> successResponse;

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this off the main thread. The Handler posts the failure to the main
                // looper, where the listener receives code 9999.
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        listener.onFailed(new ErrorResponse.Builder().setCode(9999).setMsg("网络错误").build());
                    }
                }.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseStr;
                try {
                    responseStr = response.body().string();
                } catch (IOException e) {
                    // The connection dropped while the body was read: reported as no connection.
                    onFailure(call, e);
                    return;
                }
                try {
                    // Both JSON levels are read as flat string maps, so nested objects come back
                    // as raw JSON text for the next parse.
                    TypeReference<Map<String, String>> type_map = new TypeReference<Map<String, String>>() {
                    };

                    // For method "user/login" the data sits under the key "user_login_response".
                    String datakey = getDatakey(request.getMethod());
                    //第一次解析
                    Map<String, String> firstJsonMap = JSON.parseObject(responseStr, type_map);
                    String public_response = firstJsonMap.get("public_response");
                    String method_response = firstJsonMap.get(datakey);
                    //第二次解析返回码
                    Map<String, String> public_response_map = JSON.parseObject(public_response, type_map);
                    String code = public_response_map.get("code");
                    // Only code "20000" counts as success. A missing or non-numeric code falls to
                    // the else branch, where Integer.valueOf throws and the outer catch reports a
                    // 9999 parse error.
                    if ("20000".equals(code)) {
                        try {
                            T bean = makeJavaBean(method_response);
                            successResponse = new SuccessResponse.Builder<T>().setBody(bean).setMsg("").setOriginal(responseStr).build();
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorResponse = new ErrorResponse.Builder().setCode(9999).setMsg("返回的数据格式不正确").setOriginal(responseStr).build();
                        }
                    } else {
                        // On an error code the message is taken from sub_msg inside the method
                        // object, and the numeric code is passed through to the listener.
                        Map<String, String> method_response_map = JSON.parseObject(method_response, type_map);
                        String msg = method_response_map.get("sub_msg");
                        errorResponse = new ErrorResponse.Builder().setCode(Integer.valueOf(code)).setOriginal(responseStr).setMsg(msg).build();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorResponse = new ErrorResponse.Builder().setCode(9999).setMsg("解析异常").setOriginal(responseStr).build();
                } finally {
                    // Runs after both the success and the error paths, so the listener always
                    // hears back once, on the main thread.
                    new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            if (successResponse != null) {
                                listener.onSuccess(successResponse);
                            } else {
                                listener.onFailed(errorResponse);
                            }
                        }
                    }.sendEmptyMessage(0);
                }
            }
        };
    }

    private String debug(String source) {

        Map<String, String> map = JSON.parseObject(source, new TypeReference<Map<String, String>>() {
        });

        String base64 = map.get("get");
        String msg = map.get("msg");

        String decodedResponseStr = AppUtils.decodeBase64(base64);
        String decodeMsg = AppUtils.decodeBase64(msg);

        return decodedResponseStr;
    }

    /**
     * Replaces every slash with an underscore and appends _response, so "shop/order/list" becomes
     * "shop_order_list_response".
     */
    private String getDatakey(String method) {
        return method.replace("/", "_") + "_response";
    }

}
