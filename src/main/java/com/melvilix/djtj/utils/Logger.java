/*
 * Sends debug messages to logcat, all under one fixed tag.
 */
package com.melvilix.djtj.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "djtj";

    public static void msg(String msg) {
        Log.d(TAG, msg);
    }
}
