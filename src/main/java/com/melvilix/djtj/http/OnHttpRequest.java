/*
 * Listener that HttpBase hands a typed SuccessResponse or an ErrorResponse.
 */
package com.melvilix.djtj.http;

public interface OnHttpRequest<T> {

    void onSuccess(SuccessResponse<T> response);

    void onFailed(ErrorResponse response);
}
