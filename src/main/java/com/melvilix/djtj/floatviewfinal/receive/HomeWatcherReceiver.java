/*
 * Listens for system-dialog close broadcasts and hides the ball through the shared
 * FloatActionController only when the reason extra is homekey.
 */
package com.melvilix.djtj.floatviewfinal.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvilix.djtj.floatviewfinal.utils.FloatActionController;

/**
 * Registered by FloatViewService for ACTION_CLOSE_SYSTEM_DIALOGS: the Home key hides the ball.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the literal gives false when the extra is missing, so no null check is
        // needed; all other reasons are ignored.
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            FloatActionController.getInstance().hide();
        }
    }
}
