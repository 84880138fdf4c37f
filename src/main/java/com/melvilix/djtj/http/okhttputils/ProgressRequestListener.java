/*
 * Callback for upload progress: bytes written so far, total length, and whether the upload is
 * done.
 */
package com.melvilix.djtj.http.okhttputils;

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
