/*
 * Reports whether the device currently has a connected active network, using ConnectivityManager.
 */
package com.melvilix.djtj.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkImpl {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetWorkConneted(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as disconnected instead of
        // throwing.
        return info != null && info.isConnected();
    }
}
