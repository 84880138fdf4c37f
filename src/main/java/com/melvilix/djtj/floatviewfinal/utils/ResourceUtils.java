/*
 * Wraps Resources.getIdentifier for the calling context's own package, so layouts and view ids are
 * found by their string names rather than by R constants.
 */
package com.melvilix.djtj.floatviewfinal.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package; an unknown name gives 0.
 */
public class ResourceUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
