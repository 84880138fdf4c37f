// A small stand-in for the SettingsCompat library (ezy.assist.compat), written for this project.
package ezy.assist.compat;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks, opens and sets the "draw over other apps" and "modify system settings" permissions.
 */
public class SettingsCompat {

    /** AppOpsManager.OP_WRITE_SETTINGS, a hidden platform constant. */
    private static final int OP_WRITE_SETTINGS = 23;
    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW, a hidden platform constant. */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * Before Android 6 both permissions are granted at install time.
     */
    public static boolean canDrawOverlays(Context context) {
        // Before Android 6 this is always true; the library asks AppOpsManager on Android 4.4 and
        // later.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /**
     * Opens the system screen where the user allows this app to draw over other apps; before
     * Android 6, the app's details screen.
     */
    public static void manageDrawOverlays(Context context) {
        // Only the stock screens open here; the library also opens vendor-specific permission
        // screens on some older systems.
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent intent = new Intent(action, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean setDrawOverlays(Context context, boolean allowed) {
        return setMode(context, OP_SYSTEM_ALERT_WINDOW, allowed);
    }

    public static boolean setWriteSettings(Context context, boolean allowed) {
        return setMode(context, OP_WRITE_SETTINGS, allowed);
    }

    /**
     * AppOpsManager.setMode is hidden and needs a system app's permission; false when the call
     * fails.
     */
    private static boolean setMode(Context context, int op, boolean allowed) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            AppOpsManager.class.getMethod("setMode", int.class, int.class, String.class, int.class)
                    .invoke(manager, op, context.getApplicationInfo().uid, context.getPackageName(),
                            allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
