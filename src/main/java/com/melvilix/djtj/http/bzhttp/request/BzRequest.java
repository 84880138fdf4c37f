/*
 * Holds the state shared by GetBuilder and PostFormBuilder, whose fluent setters fill these
 * protected fields; a null baseUrl makes BzHttp use Constant.BASE_URL.
 */
package com.melvilix.djtj.http.bzhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求: 地址前缀, 方法(如 user/p)和参数
 */
public class BzRequest {

    protected String baseUrl;
    protected String method;
    /**
     * LinkedHashMap keeps insertion order; putting a key again replaces its value but keeps its
     * first position.
     */
    protected Map<String, String> params = new LinkedHashMap<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
