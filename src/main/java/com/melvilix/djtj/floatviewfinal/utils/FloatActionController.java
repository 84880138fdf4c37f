/*
 * Keeps a process-wide singleton that forwards hide requests to the last FloatCallBack registered.
 * startFloatService only starts FloatViewService. hide works only after a callback has been
 * registered.
 */
package com.melvilix.djtj.floatviewfinal.utils;

import android.content.Context;
import android.content.Intent;

import com.melvilix.djtj.floatviewfinal.service.FloatViewService;

/**
 * Holds the FloatCallBack that FloatViewService registers, so code without the service (such as
 * HomeWatcherReceiver) can hide the ball.
 */
public class FloatActionController {
    private static final FloatActionController INSTANCE = new FloatActionController();
    /**
     * Replaced by each registerCallBack and null until the first one.
     */
    private FloatCallBack mFloatCallBack;

    private FloatActionController() {
    }

    public static FloatActionController getInstance() {
        return INSTANCE;
    }

    public void registerCallBack(FloatCallBack callBack) {
        mFloatCallBack = callBack;
    }

    public void startFloatService(Context context) {
        context.startService(new Intent(context, FloatViewService.class));
    }

    public void hide() {
        // Throws NullPointerException if no callback has been registered yet.
        mFloatCallBack.hide();
    }
}
