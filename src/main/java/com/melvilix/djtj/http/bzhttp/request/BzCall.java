/*
 * Runs a prepared single-object request and delivers the result to the typed callback.
 */
package com.melvilix.djtj.http.bzhttp.request;

import com.melvilix.djtj.http.bzhttp.HibernateCallback;

public interface BzCall {

    <T> void execute(HibernateCallback<T> callback);
}
