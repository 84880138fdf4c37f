/*
 * Detects MIUI from a system property and opens a screen where the user can grant this app
 * permissions. It prefers MIUI's own permission editor and falls back to the standard app-details
 * settings screen.
 */
package com.melvilix.djtj.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

public class MiuiUtils {

    /**
     * MIUI sets the system property ro.miui.ui.version.name; SystemProperties is hidden, so it is
     * read by reflection.
     */
    public static boolean isMIUI() {
        try {
            Object name = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            // An absent property reads as empty, and any reflection failure lands in the catch, so
            // devices without the property get false.
            return !TextUtils.isEmpty((String) name);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Opens MIUI's permission editor for this app, or the app's details screen when there is none.
     */
    public static void jumpToPermissionsEditorActivity(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }
}
