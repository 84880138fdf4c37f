/*
 * Checks and requests runtime permissions named by an index into a fixed permission table, and
 * reports each index back through a PermissionGrant. requestMultiPermissions answers already
 * granted codes at once and hands the rest to a headless RequestFragment added to the activity.
 * That fragment issues the system request in its onCreate, maps each result back to its code by
 * position, and can open the app settings on refusal. It then removes itself.
 */
package com.melvilix.djtj.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Runtime permissions by code: the code is the index into PERMISSIONS. Each code asked for ends in
 * onPermissionSuccessed or onPermissionFailed of the given PermissionGrant.
 */
public class PermissionUtils {
    /**
     * Callers pass positions in this array, so inserting or reordering entries changes what every
     * existing code means; a code outside 0..7 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionSuccessed(int requestCode);

        void onPermissionFailed(int requestCode);
    }

    public static boolean checkSelfPermission(Activity activity, int code) {
        // Checks against this process's own pid and uid, so the answer concerns the running app.
        return activity.checkPermission(PERMISSIONS[code], Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, int code, PermissionGrant grant, boolean toSetting) {
        requestMultiPermissions(activity, new int[]{code}, grant, toSetting);
    }

    /**
     * Codes already granted are reported at once; the others are asked for together, and with
     * toSetting a refusal also opens the app's settings screen.
     */
    public static void requestMultiPermissions(Activity activity, int[] codes, PermissionGrant grant, boolean toSetting) {
        // The fragment only collects codes until the loop ends; it is attached only if at least
        // one code is missing, so a fully granted set never shows a dialog or touches the fragment
        // manager.
        RequestFragment fragment = new RequestFragment();
        for (int code : codes) {
            if (checkSelfPermission(activity, code)) {
                // Runs synchronously, before this method returns. For example, codes {0, 4} with
                // RECORD_AUDIO already held report 0 here and request only CAMERA.
                grant.onPermissionSuccessed(code);
            } else {
                // Duplicates are kept, so a code listed twice is requested twice and reported
                // twice.
                fragment.codes.add(code);
            }
        }
        if (!fragment.codes.isEmpty()) {
            // grant and toSetting must be set before the commit, because the fragment's result
            // handler reads them after it is attached.
            fragment.grant = grant;
            fragment.toSetting = toSetting;
            // The fragment receives the answer, which the activity itself does not forward.
            activity.getFragmentManager().beginTransaction().add(fragment, "PermissionUtils")
                    .commitAllowingStateLoss();
        }
    }

    public static void openSettingActivity(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static class RequestFragment extends Fragment {
        /**
         * Codes in request order; the system returns results in the same order, so grantResults[i]
         * belongs to codes.get(i).
         */
        private ArrayList<Integer> codes = new ArrayList<>();
        private PermissionGrant grant;
        private boolean toSetting;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] names = new String[codes.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = PERMISSIONS[codes.get(i)];
            }
            // Request code 1 is fixed, and the result handler ignores requestCode, since each
            // fragment serves exactly one request.
            requestPermissions(names, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grant.onPermissionSuccessed(codes.get(i));
                } else {
                    grant.onPermissionFailed(codes.get(i));
                    // Runs once per refused permission, so two refusals start the settings screen
                    // twice.
                    if (toSetting) {
                        openSettingActivity(getActivity(), "请进入“权限”管理界面开启所需权限");
                    }
                }
            }
            // Removes itself once every result is delivered, so a later request adds a fresh
            // fragment; commitAllowingStateLoss lets the removal go through even after the
            // activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
