package com.melvilix.djtj.http.bzhttp.request;

public class PostFormBuilder extends BzRequest {

    /**
     * Same fluent setters as GetBuilder, but HttpBase.post sends these params as form fields
     * rather than query parameters.
     */
    public PostFormBuilder baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public PostFormBuilder method(String method) {
        this.method = method;
        return this;
    }

    public PostFormBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }
}
