/*
 * Turns a request into its full address; BzHttp implements it for the handlers.
 */
package com.melvilix.djtj.http.bzhttp;

import com.melvilix.djtj.http.bzhttp.request.BzRequest;

public interface IbzRequestBuilder {

    /**
     * 请求的完整地址
     */
    String getUrl(BzRequest request);
}
