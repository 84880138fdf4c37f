/*
 * Reads and writes string and boolean settings in one private SharedPreferences file. Each call
 * fetches that file by name from the given Context, so any Context of the app reaches the same
 * values.
 */
package com.melvilix.djtj.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored settings and user, in one SharedPreferences file.
 */
public class Util {
    private static final String PREFS_NAME = "djtj_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringSharedpreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setStringSharedpreference(Context context, String key, String value) {
        // apply writes to disk asynchronously, but a get right after it already sees the new
        // value, because the in-memory map is updated at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanSharedpreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBooleanSharedpreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
