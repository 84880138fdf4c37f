/*
 * Sends signed GET and form POST requests to a ServiceInterface endpoint through the OkHttpUtils
 * library. Each call builds the header map first, because ParamUtil receives it along with the
 * params. It then stores the response data key on the callback and executes asynchronously with
 * 5-second connect and read timeouts. Requests are tagged with the context, so cancelPost can drop
 * every request for that tag.
 */
package com.melvilix.djtj.http.utils;

import android.content.Context;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class OkhttpRequestUtil {

    /**
     * Copied from Constant when this class loads, so later changes to Constant's fields are not
     * seen here.
     */
    public static final String BASE_URL = Constant.BASE_URL;

    public static final String BASE_SEARCH_URL = Constant.BASE_SEARCH_URL;

    private OkhttpRequestUtil() {
    }

    public static RequestCall post(Context context, ServiceInterface serviceInterface, Map<String, Object> paramMap, BaseCallback callback) {
        // Same as the full post, but with no files.
        return post(context, serviceInterface, paramMap, null, callback);
    }

    /**
     * post请求
     */
    public static RequestCall post(Context context, ServiceInterface serviceInterface, Map<String, Object> paramMap, Map<String, File> fileMap, BaseCallback callback) {
        Map<String, String> headers = new HashMap<>();
        addHeaders(headers, serviceInterface);
        // Set before execute so the callback already knows which response object to read when the
        // reply arrives.
        callback.datakey = getDatakey(serviceInterface);
        PostFormBuilder post = OkHttpUtils.post().headers(headers).url(getAbsoluteUrl(serviceInterface)).params(ParamUtil.getParamsMap(paramMap, headers));
        // Entries with a null file are skipped, and each file part uses the file's own name.
        if (fileMap != null && fileMap.size() > 0) {
            for (Map.Entry<String, File> entry : fileMap.entrySet()) {
                if (entry.getValue() != null) {
                    post.addFile(entry.getKey(), entry.getValue().getName(), entry.getValue());
                }
            }
        }

        RequestCall requestCall = post.tag(context).build();
        requestCall.connTimeOut(5000).readTimeOut(5000).execute(callback);
        return requestCall;
    }

    /**
     * get请求
     */
    public static RequestCall get(Context context, ServiceInterface serviceInterface, Map<String, Object> paramMap, boolean isParamsAdd, BaseCallback callback) {
        // Adds the version code only when isParamsAdd is true. The caller's map itself gains the
        // entry, so a null or unmodifiable map fails here.
        if(isParamsAdd) {
            paramMap.put("params_version_code", CommentParamsUtil.APP_CODE);
        }
        Map<String,String> headers= new HashMap<>();
        addHeaders(headers, serviceInterface);
        callback.datakey = getDatakey(serviceInterface);
        GetBuilder get = OkHttpUtils
                .get()
                .headers(headers)
                .url(getAbsoluteUrl(serviceInterface))
                .params(ParamUtil.getParamsMap(paramMap, headers));
        RequestCall requestCall = get.tag(context).build();
        requestCall.connTimeOut(5000).readTimeOut(5000).execute(callback);
        return requestCall;
    }
    /**
     * get请求
     */
    public static RequestCall get(Context context, ServiceInterface serviceInterface, Map<String, Object> paramMap, BaseCallback callback) {
        // Unlike the overload above, this one always adds the version code to the caller's map.
        paramMap.put("params_version_code", CommentParamsUtil.APP_CODE);
        Map<String,String> headers= new HashMap<>();
        addHeaders(headers, serviceInterface);
        callback.datakey = getDatakey(serviceInterface);
        GetBuilder get = OkHttpUtils
                .get()
                .headers(headers)
                .url(getAbsoluteUrl(serviceInterface))
                .params(ParamUtil.getParamsMap(paramMap, headers));
        RequestCall requestCall = get.tag(context).build();
        requestCall.connTimeOut(5000).readTimeOut(5000).execute(callback);
        return requestCall;
    }

    private static String getAbsoluteUrl(ServiceInterface serviceInterface) {
        String url;
        // Only game_s goes to the search gateway. For any other service, model "game" and action
        // "list" give BASE_URL + "game/list".
        if(serviceInterface.equals(ServiceInterface.game_s)){
            url=BASE_SEARCH_URL+ serviceInterface.getModel() + "/" + serviceInterface.getAction();
        }else {
            url = BASE_URL+ serviceInterface.getModel() + "/" + serviceInterface.getAction();
        }
        return url;
    }

    /**
     * For that same service the key is "game_list_response", and the method header is "game.list".
     */
    private static String getDatakey(ServiceInterface serviceInterface) {
        return serviceInterface.getModel() + "_" + serviceInterface.getAction() + "_response";
    }

    public static void cancelPost(Object tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }
    private static void addHeaders(Map<String,String> headers,ServiceInterface serviceInterface){
        headers.put("agent-code",  "web");
        headers.put("app-id", "YOUR_APP_ID");
        // PHONE_IMEI is null before initPhoneParams runs, and the concatenation then sends the
        // text "null".
        headers.put("did",   ""+CommentParamsUtil.PHONE_IMEI);
        headers.put("version",   serviceInterface.getVersion());
        // A 32-character random nonce and a time-stamp in whole seconds are made fresh for every
        // request.
        headers.put("nonce-str",   AppUtils.getRandomString(32));

        headers.put("time-stamp",   ""+System.currentTimeMillis()/1000);
        headers.put("format",   "json");
        headers.put("enable-base64",   "1");
        headers.put("sign-type",   "md5");
        headers.put("charset",   "utf8");
        headers.put("method",   serviceInterface.getModel() +"."+serviceInterface.getAction() );

    }


}
