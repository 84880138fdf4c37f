/*
 * Covers the start of FloatMainActivity. The launcher starts and binds FloatViewService and
 * requests four runtime permissions. On the login_now tap it either shows the floating ball and
 * starts the game, or, without the overlay permission, sends the player to the system settings and
 * waits for that result. launch() fixes the overlay answer before each test. The two drain helpers
 * empty Robolectric's queues of started services and activities, so each assert sees only what the
 * step under test started.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.melvilix.djtj.floatviewfinal.sample.FloatMainActivity;
import com.melvilix.djtj.floatviewfinal.service.FloatViewService;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.stubs.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The launcher FloatMainActivity. */
public class LaunchTest extends SdkTestBase {

    /**
     * Starts the launcher with the overlay app-op (24) in the given mode. Under Robolectric the
     * hidden AppOpsManager.checkOp(int, int, String) the launcher calls asks a null service that
     * answers 0 (allowed) whatever setMode says, so its service is routed to the shadow's modes.
     */
    private FloatMainActivity launch(int overlayMode) throws Exception {
        FloatMainActivity activity = Robolectric.buildActivity(FloatMainActivity.class).setup().get();
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService("appops");
        // The mode goes on the shadow, which checkOpNoThrow reads; the proxy below makes the
        // launcher's own check land there.
        shadowOf(appOps).setMode(24, Process.myUid(), app.getPackageName(), overlayMode);
        Object service = ReflectionHelpers.getField(appOps, "mService");
        Class<?> type = Class.forName("com.android.internal.app.IAppOpsService");
        // Calls whose name starts with checkOperation are answered from the shadow, using the op,
        // uid and package in their first three arguments; every other call goes to the service the
        // manager held before.
        ReflectionHelpers.setField(appOps, "mService", Proxy.newProxyInstance(type.getClassLoader(),
                new Class<?>[] {type}, (proxy, method, args) -> method.getName().startsWith("checkOperation")
                        ? appOps.checkOpNoThrow((int) args[0], (int) args[1], (String) args[2])
                        : method.invoke(service, args)));
        await(() -> true);
        return activity;
    }

    /** The service started last, or null; drains the queue of started services. */
    private Intent lastStartedService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    /** Whether the game's activity was among the activities started; drains them. */
    private boolean startedGame() {
        boolean game = false;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Intents with no component are skipped, so a null component never reaches
            // getClassName.
            game |= i.getComponent() != null && GameActivity.class.getName().equals(i.getComponent().getClassName());
        }
        return game;
    }

    @Test
    public void loginNowWithOverlayShowsBallAndStartsGame() throws Exception {
        FloatViewService service = startService();
        // The ball is hidden and the service queue drained first, so the visible ball and the
        // service start asserted below come from the launcher itself.
        service.hideFloat();
        lastStartedService();
        FloatMainActivity activity = launch(AppOpsManager.MODE_ALLOWED);
        assertEquals(FloatViewService.class.getName(), lastStartedService().getComponent().getClassName());
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        // These are requested at launch, before any tap, and compared in order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));

        find(activity.getWindow().getDecorView(), "login_now").performClick();
        // The tap shows the ball that was hidden above, and it starts the game because the overlay
        // op is allowed.
        assertEquals(View.VISIBLE, window(FloatView.class).getVisibility());
        assertTrue(startedGame());
    }

    @Test
    public void loginNowWithoutOverlayAsksForItAndItsResultStartsService() throws Exception {
        startService();
        FloatMainActivity activity = launch(AppOpsManager.MODE_ERRORED);
        // Starts made during launch are drained, so the asserts after the tap see only what the
        // tap started.
        lastStartedService();
        startedGame();

        find(activity.getWindow().getDecorView(), "login_now").performClick();
        assertEquals("需要打开悬浮窗权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The settings screen is aimed at this app's own package through a package: URI.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertFalse(startedGame());
        assertNull(lastStartedService());

        // Back from settings still refused: nothing starts; allowed: the service starts.
        ShadowSettings.setCanDrawOverlays(false);
        // Both results carry RESULT_CANCELED and only canDrawOverlays differs, so the service
        // start depends on the overlay check and not on the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNull(lastStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FloatViewService.class.getName(), lastStartedService().getComponent().getClassName());

        // Volume keys are left to the system; back finishes.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back is sent through dispatchKeyEvent and is expected to finish the launcher.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}

