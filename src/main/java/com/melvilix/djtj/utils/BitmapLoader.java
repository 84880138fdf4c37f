/*
 * Works as a fluent loader: with makes a new instance, load, loading and error store settings, and
 * into starts the work. Downloads share a pool of three threads, and results go back to the main
 * looper. A result is applied only if the view's tag still holds the token of this load.
 */
package com.melvilix.djtj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView: the loading drawable at once, then the bitmap, or
 * the error drawable when the download or decoding fails. Downloads run off the main thread.
 */
public class BitmapLoader {
    /**
     * Shared by every loader, so at most three downloads run at once and the rest wait in the
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private String mUrl;
    private int mLoadingId;
    private int mErrorId;

    public static BitmapLoader with(Context context) {
        // Each call makes a new loader, so settings never carry over from one load to another.
        return new BitmapLoader();
    }

    public BitmapLoader load(String url) {
        mUrl = url;
        return this;
    }

    public BitmapLoader loading(int resId) {
        mLoadingId = resId;
        return this;
    }

    public BitmapLoader error(int resId) {
        mErrorId = resId;
        return this;
    }

    public void into(final ImageView imageView) {
        // Runs on the caller's thread, so into must be called on the main thread; mLoadingId is 0
        // unless loading was called.
        imageView.setImageResource(mLoadingId);
        // A recycled row may be bound again before this load ends; only the latest load may set it.
        final Object token = new Object();
        // Replaces any tag that other code had set on this view.
        imageView.setTag(token);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // mUrl is read when the task runs, so changing this loader after into changes
                    // the pending load.
                    InputStream in = new URL(mUrl).openStream();
                    // decodeStream returns null for data it cannot decode, which also leads to the
                    // error drawable.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                }
                final Bitmap result = bitmap;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // Worked: a view bound to A and then to B holds B's token, so if A
                        // finishes last its result is dropped here.
                        if (imageView.getTag() != token) {
                            return;
                        }
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else {
                            // Reached for any failure, whether an exception or a null bitmap;
                            // mErrorId is 0 unless error was called.
                            imageView.setImageResource(mErrorId);
                        }
                    }
                });
            }
        });
    }
}
