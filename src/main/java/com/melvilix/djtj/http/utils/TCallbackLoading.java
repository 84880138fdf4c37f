/*
 * Wraps each request in a loading spinner: onBefore adds a ProgressBar as its own overlay window,
 * and onAfter removes it. The spinner cannot be touched or focused, so input passes through to
 * what lies underneath. Nothing stops the request if the overlay cannot be added.
 */
package com.melvilix.djtj.http.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import java.lang.reflect.Type;

import okhttp3.Request;

/**
 * 请求期间显示一个加载圈
 */
public abstract class TCallbackLoading<T> extends TCallback<T> {

    private ProgressBar mLoading;

    public TCallbackLoading(Context context, Class<T> clazz) {
        super(context, clazz);
    }

    public TCallbackLoading(Context context, Type type) {
        super(context, type);
    }

    @Override
    public void onBefore(Request request, int id) {
        try {
            // TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before it; if addView throws,
            // for example without overlay permission, the exception is only printed.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            ProgressBar loading = new ProgressBar(mContext);
            getWindowManager().addView(loading, params);
            // Set only after addView succeeds, so onAfter never removes a view that was never
            // added.
            mLoading = loading;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfter(int id) {
        if (mLoading != null) {
            getWindowManager().removeView(mLoading);
            // Cleared so a second onAfter does nothing.
            mLoading = null;
        }
    }

    private WindowManager getWindowManager() {
        // Looked up again from mContext each time, so adding and removing go through the same
        // context's window manager.
        return (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    }
}
