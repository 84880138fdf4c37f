/*
 * Wraps one shared Gson instance so that parse failures return a fallback value instead of
 * throwing.
 */
package com.melvilix.djtj.http.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    private static Gson gson = new Gson();

    private GsonUtil() {
    }

    /**
     * 解析json成相应的类型
     */
    public static <T> T getObjectFromGson(String retJson, Class<T> clz) {
        // Null or empty input and any parse error all return null, and the error is only printed.
        T returnEntity = null;
        try {
            if (gson == null) {
                gson = new Gson();
            }
            if (!TextUtils.isEmpty(retJson))
                returnEntity = gson.fromJson(retJson, clz);
        } catch (Exception e) {
            System.out.println(e);
        }
        return returnEntity;
    }

    public static <T> List<T> getListFromGson(String retJson, Type type) {
        // Starts as an empty list, so empty input or a parse error returns an empty list rather
        // than null. Callers pass a list type, such as one obtained from a Gson TypeToken.
        List<T> returnlist=new ArrayList<>();
        if (gson == null) {
            gson = new Gson();
        }
        try {
            if (!TextUtils.isEmpty(retJson))
                returnlist = gson.fromJson(retJson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnlist;
    }


    /**
     * Returns whatever the type describes, object or list, and null on empty input or failure.
     */
    public static <T> T getObjectOrListFromGson(String retJson, Type type) {
        try {
            if (gson == null) {
                gson = new Gson();
            }
            if (!TextUtils.isEmpty(retJson)){
                return gson.fromJson(retJson, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
