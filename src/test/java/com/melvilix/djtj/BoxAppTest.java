/*
 * Tests the open-or-download button on the strategy list and thread screens against three states
 * of the box app. When it is installed, a click puts a JSON description of the item on the
 * clipboard and launches the box. When only its apk sits in external storage, a click starts a
 * package install through a FileProvider URI. When neither exists, the thread screen opens
 * WebActivity with a download address and finishes. installBox and saveApk set up these states
 * through Robolectric's package manager and file system.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melvilix.djtj.activity.ChatDetailActivity;
import com.melvilix.djtj.activity.WebActivity;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.http.utils.CommentParamsUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/** The "下载 / 立即打开" button of the strategy and thread screens: box app installed, its apk saved, or neither. */
public class BoxAppTest extends SdkTestBase {
    private static final String BOX = "com.upgadata.up7723";
    private static final Uri APK = Uri.parse("content://com.melvilix.djtj.fileprovider/download/DownLoad/7723box.apk");

    /** Each test has a new external storage directory, but the provider caches the first one's. */
    @Before
    public void forgetProviderRoots() throws Exception {
        // Clears FileProvider's static sCache map by reflection, so that the next URI lookup
        // rebuilds its roots against this test's storage directory; without it a later test
        // resolves paths against the first test's directory.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void installBox(boolean installed) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        if (!installed) {
            pm.removePackage(BOX);
            return;
        }
        PackageInfo info = new PackageInfo();
        info.packageName = BOX;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = BOX;
        pm.installPackage(info);
        ComponentName main = new ComponentName(BOX, BOX + ".Main");
        // Without a MAIN/LAUNCHER activity the package has nothing to launch; this gives it
        // BOX.Main, the class name assertBoxLaunched expects.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private File saveApk() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "DownLoad/7723box.apk");
        apk.getParentFile().mkdirs();
        // createNewFile returns false for an existing file, so this also checks that each test
        // starts without the apk.
        assertTrue(apk.createNewFile());
        return apk;
    }

    /** Checks that the box app was launched with the given JSON on the clipboard. */
    private void assertBoxLaunched(String json) {
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(BOX + ".Main", launch.getComponent().getClassName());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item is compared to the JSON as a whole string, so field order and
        // spacing must match exactly.
        assertEquals(json, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    private void assertApkInstalling() {
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent must grant read access on the content URI, since the installer reads the apk
        // through the provider and not by file path.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void strategyBar() throws Exception {
        CommentParamsUtil.initAppParams(app);
        SDKView panel = openList("radio2", 2);
        RecyclerView rows = find(panel, "recyclerview");
        TextView open = find(panel, "btn_open");

        installBox(true);
        // Selecting row 1 picks the item; with the box installed the button shows its open label,
        // and the JSON carries type 0, game_id 40197 and comment_id 1.
        rows.getChildAt(1).performClick();
        assertEquals("立即打开", open.getText().toString());
        open.performClick();
        assertBoxLaunched("{\"type\":0,\"game_id\":\"40197\",\"comment_id\":\"1\"}");

        installBox(false);
        saveApk();
        // Selecting the row again refreshes the button after the box was removed and the apk
        // saved.
        rows.getChildAt(1).performClick();
        assertEquals("下载", open.getText().toString());
        open.performClick();
        assertApkInstalling();
        // Starting the installer leaves the panel visible.
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void threadButton() throws Exception {
        installBox(true);
        ActivityController<ChatDetailActivity> controller = Robolectric.buildActivity(ChatDetailActivity.class,
                new Intent(app, ChatDetailActivity.class).putExtra("tid", "1001")).setup();
        View screen = controller.get().getWindow().getDecorView();
        TextView open = find(screen, "btn_open");
        assertEquals("立即打开", open.getText().toString());
        open.performClick();
        // The thread screen's JSON uses type 1 and the tid from the intent extra, here 1001,
        // instead of comment_id.
        assertBoxLaunched("{\"type\":1,\"game_id\":\"40197\",\"tid\":\"1001\"}");

        installBox(false);
        File apk = saveApk();
        // The label changes only after pause and resume, so the screen checks the install state
        // again on resume and not only when it is created.
        controller.pause().resume();
        assertEquals("下载", open.getText().toString());
        open.performClick();
        assertApkInstalling();
        assertFalse(controller.get().isFinishing());

        // With the apk gone there is neither box nor apk; the button then opens WebActivity with
        // the download URL and finishes the screen, unlike the installer path.
        assertTrue(apk.delete());
        open.performClick();
        assertEquals("http://download.example", nextStarted(WebActivity.class).getStringExtra("url"));
        assertTrue(controller.get().isFinishing());
    }
}
