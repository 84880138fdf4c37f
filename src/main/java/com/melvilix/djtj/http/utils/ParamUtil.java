/*
 * Turns a request parameter map of arbitrary objects into a map of strings.
 */
package com.melvilix.djtj.http.utils;

import java.util.HashMap;
import java.util.Map;

public class ParamUtil {

    private ParamUtil() {
    }

    /**
     * 请求参数转成字符串
     */
    public static Map<String, String> getParamsMap(Map<String, Object> params, Map<String, String> headers) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns 3 into "3" and a null value into "null"; the new HashMap does
            // not keep the input order.
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
