/*
 * Reads install-time configuration from the own manifest through a single shared instance that
 * holds no state.
 */
package com.melvilix.djtj.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    /**
     * The channel named by the manifest meta-data UMENG_CHANNEL, or "" when there is none.
     */
    public String getChannel(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString returns the default when the key is missing or its value is not a
            // string, such as a numeric meta-data value.
            return metaData == null ? "" : metaData.getString("UMENG_CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
