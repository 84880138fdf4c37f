package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvilix.djtj.floatviewfinal.sample.FloatMainActivity;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.stubs.GameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppOpsManager;

public class LaunchTest extends SdkTestBase {

    @Test
    public void loginNowWithOverlayShowsBallAndStartsGame() {
        startService();
        shadowOf((android.app.AppOpsManager) app.getSystemService("appops"))
                .setMode(24, android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        FloatMainActivity activity = Robolectric.buildActivity(FloatMainActivity.class).setup().get();
        await(() -> true);
        find(activity.getWindow().getDecorView(), "login_now").performClick();
        FloatView ball = window(FloatView.class);
        assertNotNull(ball);
        assertEquals(View.VISIBLE, ball.getVisibility());
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null
                && !GameActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName())) {
        }
        assertNotNull(started);
    }
}
