/*
 * Checks the floating ball window, the SDKView panel it opens, and the panel's tab and sub-screen
 * navigation, reading every view through the Robolectric window manager. windows counts the
 * attached windows of a type. assertScreen reads the panel title and requires exactly one child in
 * the fragmentContent frame, so a screen left behind by an earlier tab fails the check. Each test
 * calls startService first, because the ball window exists only after it.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvilix.djtj.floatviewfinal.utils.FloatActionController;
import com.melvilix.djtj.floatviewfinal.widget.ChatView;
import com.melvilix.djtj.floatviewfinal.widget.FloatView;
import com.melvilix.djtj.floatviewfinal.widget.ForgetPWDView;
import com.melvilix.djtj.floatviewfinal.widget.MoreView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.floatviewfinal.widget.StratetyView;
import com.melvilix.djtj.floatviewfinal.widget.UserLoginView;
import com.melvilix.djtj.floatviewfinal.widget.UserRegisterView;
import com.melvilix.djtj.floatviewfinal.widget.WelFareView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.simple.eventbus.EventBus;

/** The floating ball in FloatViewService and the panel SDKView it opens. */
public class PanelTest extends SdkTestBase {

    /**
     * Counts every added view rather than taking the first, so a second panel added instead of the
     * first being reused shows up here.
     */
    private int windows(Class<?> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return (int) wm.getViews().stream().filter(type::isInstance).count();
    }

    /** The panel's title, and the one screen its content holds, which must be of the given type. */
    private void assertScreen(SDKView panel, String title, Class<? extends View> type) {
        assertEquals(title, ((TextView) find(panel, "title_text")).getText().toString());
        FrameLayout content = find(panel, "fragmentContent");
        // Exactly one child: switching screens must replace the content, not stack a new screen on
        // top.
        assertEquals(1, content.getChildCount());
        // The class's simple name is the failure message, so a wrong screen is named in the
        // report.
        assertTrue(content.getChildAt(0).getClass().getSimpleName(), type.isInstance(content.getChildAt(0)));
    }

    @Test
    public void ballOpensPanelOnceAndPanelCloseBringsBallBack() {
        startService();
        FloatView ball = window(FloatView.class);
        assertEquals(View.VISIBLE, ball.getVisibility());
        SDKView panel = openPanel();
        // The ball is hidden, not removed, while the panel is open.
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(View.VISIBLE, panel.getVisibility());

        find(panel, "title_shutdown").performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, ball.getVisibility());

        // Reopening returns the same SDKView instance and adds no second window.
        assertSame(panel, openPanel());
        assertEquals(1, windows(SDKView.class));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void clearDestroysBallAndPanel() {
        startService();
        // Clear removes both windows from the window manager, whereas the close button above only
        // hid the panel.
        find(openPanel(), "title_clear").performClick();
        assertNull(window(FloatView.class));
        assertNull(window(SDKView.class));
        // The Home receiver went with them: a later Home key finds nothing to hide.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // A condition that is already true just runs the main looper once, which delivers the
        // broadcast.
        await(() -> true);
        // A ball event or a controller call that comes later finds nothing to show or hide.
        EventBus.getDefault().post("", "ShowSDK");
        // Neither call may add a panel window back.
        FloatActionController.getInstance().hide();
        assertNull(window(SDKView.class));
    }

    @Test
    public void homeKeyHidesBall() {
        startService();
        FloatView ball = window(FloatView.class);
        // A recentapps reason leaves the ball shown; only homekey hides it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        await(() -> true);
        assertEquals(View.VISIBLE, ball.getVisibility());
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> true);
        assertEquals(View.GONE, ball.getVisibility());
    }

    @Test
    public void tabsShowOneScreenEachAndWelfareWaitsForGateway() {
        startService();
        // No looper run after the tap: the gateway's answer cannot have arrived yet.
        window(FloatView.class).performClick();
        SDKView panel = window(SDKView.class);
        View welfare = find(panel, "radio4");
        assertEquals(View.GONE, welfare.getVisibility());
        assertScreen(panel, "用户", UserLoginView.class);
        // Welfare turns visible only once the gateway answers; await runs the looper until it
        // does.
        await(() -> welfare.getVisibility() == View.VISIBLE);

        // Each tab must show its own title and exactly one screen of the matching view class,
        // including the way back to the first tab.
        find(panel, "radio2").performClick();
        assertScreen(panel, "攻略", StratetyView.class);
        find(panel, "radio3").performClick();
        assertScreen(panel, "交友", ChatView.class);
        welfare.performClick();
        assertScreen(panel, "福利", WelFareView.class);
        find(panel, "radio5").performClick();
        assertScreen(panel, "更多", MoreView.class);
        find(panel, "radio1").performClick();
        assertScreen(panel, "用户", UserLoginView.class);
    }

    @Test
    public void backButtonsReturnToLoginAndTabsResetThem() {
        startService();
        SDKView panel = openPanel();
        // registerBtn and forgetBtn are links on the login screen that replace it with a
        // sub-screen, and the back button of each must lead to login again.
        find(panel, "registerBtn").performClick();
        assertScreen(panel, "注册", UserRegisterView.class);
        find(panel, "title_return").performClick();
        assertScreen(panel, "用户", UserLoginView.class);

        find(panel, "forgetBtn").performClick();
        assertScreen(panel, "找回密码", ForgetPWDView.class);
        find(panel, "title_return").performClick();
        assertScreen(panel, "用户", UserLoginView.class);

        // A tab leaves no sub-screen's back behind it.
        find(panel, "registerBtn").performClick();
        find(panel, "radio2").performClick();
        // After a tab switch, back must not bring the register screen back, so the strategy screen
        // stays.
        find(panel, "title_return").performClick();
        assertScreen(panel, "攻略", StratetyView.class);
    }
}
