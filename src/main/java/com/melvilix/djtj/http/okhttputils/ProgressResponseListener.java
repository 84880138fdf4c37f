/*
 * Callback for download progress: bytes read so far, total length, and whether the download is
 * done.
 */
package com.melvilix.djtj.http.okhttputils;

public interface ProgressResponseListener {
    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
