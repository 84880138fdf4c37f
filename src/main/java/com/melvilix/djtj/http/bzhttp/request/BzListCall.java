/*
 * Runs a prepared list request and delivers the resulting list to the element-typed callback.
 */
package com.melvilix.djtj.http.bzhttp.request;

import com.melvilix.djtj.http.bzhttp.HibernateListCallback;

public interface BzListCall {

    <T> void execute(HibernateListCallback<T> callback);
}
