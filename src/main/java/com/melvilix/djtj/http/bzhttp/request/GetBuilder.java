/*
 * Fluent setters that return GetBuilder so chains keep the subtype; HttpBase.get sends the params
 * as query parameters.
 */
package com.melvilix.djtj.http.bzhttp.request;

public class GetBuilder extends BzRequest {

    public GetBuilder baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public GetBuilder method(String method) {
        this.method = method;
        return this;
    }

    public GetBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }
}
