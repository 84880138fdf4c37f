/*
 * Tests how FloatMainActivity_back behaves depending on the overlay permission. With the
 * permission, the ball shows, the game activity starts and the launcher finishes. Without it, a
 * non-cancelable dialog asks first. Coming back from the overlay settings screen either shows the
 * dialog again or, if the permission was granted meanwhile, starts the game exactly once.
 * Robolectric's shadows supply the overlay setting, the dialog and the record of started
 * activities.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.melvilix.djtj.floatviewfinal.sample.FloatMainActivity_back;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.stubs.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The other launcher, FloatMainActivity_back. */
public class BackLaunchTest extends SdkTestBase {

    @Before
    public void firstStart() {
        // isFirst is static and so keeps its value between tests; resetting it before each test
        // makes every test a first launch.
        ReflectionHelpers.setStaticField(FloatMainActivity_back.class, "isFirst", true);
    }

    /** The activity started next, or null; game or settings. */
    private Intent nextStarted() {
        Intent next;
        do {
            // Permission-request intents the activity fires are skipped, so only a game or
            // settings launch is returned; each call consumes what it reads.
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    @Test
    public void overlayAllowedShowsBallStartsGameAndFinishes() {
        // The ball is hidden first, so the visibility check below shows that the launcher itself
        // made it visible.
        startService().hideFloat();
        ShadowSettings.setCanDrawOverlays(true);
        FloatMainActivity_back activity = Robolectric.buildActivity(FloatMainActivity_back.class).setup().get();
        await(() -> true);
        assertEquals(View.VISIBLE, window(FloatView.class).getVisibility());
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // With the permission already held, no dialog is shown at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void overlayRefusedAsksInDialogWhoseButtonsOpenSettingsOrStartGame() throws Exception {
        startService();
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<FloatMainActivity_back> controller =
                Robolectric.buildActivity(FloatMainActivity_back.class).setup();
        await(() -> true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog title must equal the first line of the gameName.txt asset, read as UTF-8.
        String gameName = new BufferedReader(new InputStreamReader(app.getAssets().open("gameName.txt"), "UTF-8")).readLine();
        assertEquals(gameName, shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Nothing starts while the dialog is up; the game waits for an answer.
        assertNull(nextStarted());

        Button open = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("立即开启", open.getText().toString());
        open.performClick();
        await(() -> true);
        assertFalse(dialog.isShowing());
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Going to settings keeps the launcher alive, so it can check again when the user returns.
        assertFalse(controller.get().isFinishing());

        // Back from settings still without the permission: the dialog again, and "not now" plays.
        controller.pause().stop().restart().resume();
        await(() -> true);
        // The same dialog instance is shown again, not a new one.
        assertTrue(dialog.isShowing());
        Button later = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("暂不开启", later.getText().toString());
        later.performClick();
        await(() -> true);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The negative button starts the game without the permission and finishes the launcher.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backFromSettingsWithOverlayAllowedStartsGameOnce() {
        startService();
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<FloatMainActivity_back> controller =
                Robolectric.buildActivity(FloatMainActivity_back.class).setup();
        await(() -> true);
        // The permission is granted while the launcher is away, as if the user enabled it in
        // settings.
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().stop().restart().resume();
        await(() -> true);
        assertEquals(GameActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A second null proves the return started the game once, not once on restart and again on
        // resume.
        assertNull(nextStarted());
        assertTrue(controller.get().isFinishing());
    }
}
