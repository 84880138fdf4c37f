/*
 * Checks the panel's account screens end to end against GATEWAY: the login form with its local
 * checks, the logged-in screen and where its buttons lead, and the password-change form. content()
 * reads the first child of fragmentContent, so each assert sees whichever screen the panel shows
 * now. login() opens the panel and signs in with the first test account. submit() and change()
 * fill a form and tap its button; when a message is given, they expect the local check to stop the
 * request.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilix.djtj.floatviewfinal.widget.ChangePWD;
import com.melvilix.djtj.floatviewfinal.widget.LoginedView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.floatviewfinal.widget.UserLoginView;
import com.melvilix.djtj.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** Login form, logged-in screen and password change inside the panel. */
public class LoginTest extends SdkTestBase {

    @Test
    public void storedAccountPrefillsFormAndLogsIn() {
        Util.setStringSharedpreference(app, "mobile", "13800138000");
        Util.setStringSharedpreference(app, "password", "123456");
        // The account is stored before the service starts, and the form shown then carries both
        // values.
        startService();
        SDKView panel = openPanel();
        View form = content(panel);
        assertTrue(form instanceof UserLoginView);
        assertEquals("13800138000", ((TextView) find(form, "usernamEt")).getText().toString());
        assertEquals("123456", ((TextView) find(form, "passwordEt")).getText().toString());
        find(form, "loginBtn").performClick();
        await(() -> content(panel) instanceof LoginedView);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Util.getBooleanSharedpreference(app, "loginstatus", false));
        assertTrue(Util.getStringSharedpreference(app, "USERBEAN", "").contains("逍遥书生"));
        // A successful login stores the status, a user record containing the name, and bbs_uid.
        assertEquals("50001", Util.getStringSharedpreference(app, "bbs_uid", ""));
    }

    @Test
    public void loginChecksAndGatewayRefusal() {
        startService();
        View form = content(openPanel());
        submit(form, "", "123456", "请输入用户名");
        submit(form, "13800138000", "", "请输入密码");
        // Five characters fail the length check, while the six-character password used elsewhere
        // passes it.
        submit(form, "13800138000", "12345", "密码需大于6位");
        // Seven characters pass every local check, so the request goes out and the gateway's
        // refusal arrives later as a toast.
        submit(form, "13800138000", "1234567", null);
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the button is clickable again and no login status is stored.
        assertTrue(find(form, "loginBtn").isClickable());
        assertFalse(Util.getBooleanSharedpreference(app, "loginstatus", false));
    }

    @Test
    public void loggedInScreenShowsUserAndLeadsToOtherScreens() {
        SDKView panel = login();
        View logined = content(panel);
        assertEquals("逍遥书生", ((TextView) find(logined, "username")).getText().toString());
        assertEquals("翰林学士", ((TextView) find(logined, "titledesc")).getText().toString());
        // The level icon is compared by resource id, looked up by name through id().
        assertEquals(id("_lv5"), shadowOf(((ImageView) find(logined, "level")).getDrawable()).getCreatedFromResId());
        ImageView avatar = find(logined, "circle");
        await(() -> avatar.getDrawable() != null);
        // The avatar must have been replaced by a loaded image, not left as the default icon.
        assertNotEquals(id("user_icon"), shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // A DOWN then an UP on the switch must store isAutoLogin as false; reading it with a true
        // default proves the value was written.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            find(logined, "switch_off").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        }
        assertFalse(Util.getBooleanSharedpreference(app, "isAutoLogin", true));

        find(logined, "changePWD").performClick();
        assertTrue(content(panel) instanceof ChangePWD);
        find(panel, "title_return").performClick();
        // Back from the password form returns the same view instance, not a new one.
        assertEquals(logined, content(panel));
        find(logined, "logout").performClick();
        assertTrue(content(panel) instanceof UserLoginView);
        assertFalse(Util.getBooleanSharedpreference(app, "loginstatus", true));
        find(panel, "radio1").performClick();
        // The user tab while logged out keeps showing the login form.
        assertTrue(content(panel) instanceof UserLoginView);

        submit(content(panel), "13800138000", "123456", null);
        await(() -> content(panel) instanceof LoginedView);
        find(content(panel), "Changeacount").performClick();
        assertTrue(content(panel) instanceof UserLoginView);
        assertFalse(Util.getBooleanSharedpreference(app, "loginstatus", true));
        // Defaults of x show that the record and password were overwritten with empty strings, not
        // merely absent.
        assertEquals("", Util.getStringSharedpreference(app, "USERBEAN", "x"));
        assertEquals("", Util.getStringSharedpreference(app, "password", "x"));
    }

    @Test
    public void changePasswordChecksAndGatewayRefusal() {
        SDKView panel = login();
        find(content(panel), "changePWD").performClick();
        View form = content(panel);
        change(form, "", "abcdef", "请输入旧密码");
        change(form, "12345", "abcdef", "旧密码不能小于6位");
        change(form, "123456", "abc", "新密码不能小于6位");
        // These values pass the local checks, so the gateway decides and refuses with its own
        // toast.
        change(form, "1234567", "abcdef", null);
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(find(form, "ChangeBtn").isClickable());
        // A refused change leaves the form in place with its button usable.
        assertEquals(form, content(panel));
    }

    /** The change goes out for the account logged in last, after a switch from another. */
    @Test
    public void changePasswordLeadsBackToLogin() throws Exception {
        SDKView panel = login();
        find(content(panel), "changePWD").performClick();
        find(panel, "title_return").performClick();
        // Switching accounts here means the change below must go out for the second account, not
        // the first one logged in.
        find(content(panel), "Changeacount").performClick();
        submit(content(panel), "13900139000", "654321", null);
        await(() -> content(panel) instanceof LoginedView);
        find(content(panel), "changePWD").performClick();
        try {
            // The passwords go in the POST body, not the URL query.
            assertNull(lastSent("user/d", () -> {
                change(content(panel), "654321", "abcdef", null);
                await(() -> content(panel) instanceof UserLoginView);
            }).url().query());
            assertEquals("密码修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
            assertFalse(Util.getBooleanSharedpreference(app, "loginstatus", true));
        } finally {
            // This runs in finally and sends the reverse change directly, so the second account
            // gets its password back even when an assert fails and later logins with it still
            // work.
            new URL(GATEWAY.baseUrl() + "user/d?uid=50002&username=13900139000&oldpassword=abcdef&newpassword=654321")
                    .openStream().close();
        }
    }

    @Test
    public void panelOpenedLoggedInShowsLoggedInScreen() {
        // Only the stored status is set, and with it the panel opens straight on the logged-in
        // screen.
        Util.setBooleanSharedpreference(app, "loginstatus", true);
        startService();
        SDKView panel = openPanel();
        assertTrue(content(panel) instanceof LoginedView);
        assertEquals("用户", text(panel, "title_text"));
    }

    private SDKView login() {
        startService();
        SDKView panel = openPanel();
        submit(content(panel), "13800138000", "123456", null);
        await(() -> content(panel) instanceof LoginedView);
        return panel;
    }

    /** Fills the login form and taps login; a message, if given, is the check's toast. */
    private void submit(View form, String name, String password, String message) {
        ((TextView) find(form, "usernamEt")).setText(name);
        ((TextView) find(form, "passwordEt")).setText(password);
        find(form, "loginBtn").performClick();
        if (message != null) {
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            // A check that fails must not leave the button disabled.
            assertTrue(find(form, "loginBtn").isClickable());
        }
    }

    private void change(View form, String oldPassword, String newPassword, String message) {
        ((TextView) find(form, "phonechange_pwd_et")).setText(oldPassword);
        ((TextView) find(form, "phonechange_pwd_et_order")).setText(newPassword);
        find(form, "ChangeBtn").performClick();
        if (message != null) {
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertTrue(find(form, "ChangeBtn").isClickable());
        }
    }

    private View content(SDKView panel) {
        return ((ViewGroup) find(panel, "fragmentContent")).getChildAt(0);
    }

    private int id(String drawable) {
        // getIdentifier answers 0 for a name with no drawable.
        return app.getResources().getIdentifier(drawable, "drawable", app.getPackageName());
    }
}
