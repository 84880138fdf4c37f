/*
 * Exercises the register and forgotten-password forms reached from the panel's login screen,
 * against the gateway that SdkTestBase starts. open starts the service, opens the panel and taps a
 * login link, and content reads the single screen in fragmentContent. askCode, fill and fillForget
 * type into the form's fields by id name. requestCode waits for the send countdown and then takes
 * the code from the gateway's record, so no real SMS is needed. Each validation table row is
 * typed, submitted and checked against the latest toast. The password test changes a shared
 * account and puts it back in a finally block with a direct gateway call.
 */
package com.melvilix.djtj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvilix.djtj.floatviewfinal.widget.ForgetPWDView;
import com.melvilix.djtj.floatviewfinal.widget.LoginedView;
import com.melvilix.djtj.floatviewfinal.widget.ProtocolView;
import com.melvilix.djtj.floatviewfinal.widget.SDKView;
import com.melvilix.djtj.floatviewfinal.widget.UserLoginView;
import com.melvilix.djtj.floatviewfinal.widget.UserRegisterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

/** Registration and the forgotten password, both with a code sent by SMS. */
public class RegisterTest extends SdkTestBase {
    /**
     * A number the register tests expect to be unregistered; registerWithSmsCodeLeadsToLogin
     * registers it on the gateway.
     */
    private static final String NEW_PHONE = "15712340007";

    @Test
    public void registerWithSmsCodeLeadsToLogin() {
        SDKView panel = open("registerBtn");
        View form = content(panel);
        assertTrue(form instanceof UserRegisterView);
        find(form, "agreementTxt").performClick();
        ProtocolView protocol = (ProtocolView) content(panel);
        // The agreement screen must show the app's protocol string resource, looked up by name.
        assertEquals(app.getString(app.getResources().getIdentifier("protocol", "string", app.getPackageName())),
                ((TextView) find(protocol, "tv_protocol")).getText().toString());
        find(panel, "title_return").performClick();
        // Back from the agreement returns the very same form instance, so what was typed is kept.
        assertEquals(form, content(panel));

        String code = requestCode(form, NEW_PHONE);
        TextView getCode = find(form, "getIdentificationTxt");
        // 60 s of looper time runs the countdown out, after which the button reads resend and can
        // be clicked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        fill(form, NEW_PHONE, code, "abc123");
        find(form, "registerBtn").performClick();
        // The switch back to the login screen happens only after the gateway answers, so the test
        // waits for it.
        await(() -> content(panel) instanceof UserLoginView);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("用户", text(panel, "title_text"));
        // The get-code button is back to its first text once registration has succeeded.
        assertEquals("获取验证码", getCode.getText().toString());
    }

    /** A code sent before this form was made (from an earlier panel) registers too. */
    @Test
    public void registerWithCodeSentEarlier() throws Exception {
        String phone = "15712340008";
        // Asks for a code with a plain HTTP call to the gateway's user/s method before any form
        // exists.
        new URL(GATEWAY.baseUrl() + "user/s?type=0&mobile=" + phone).openStream().close();
        SDKView panel = open("registerBtn");
        fill(content(panel), phone, GATEWAY.lastCode(phone), "abc123");
        find(content(panel), "registerBtn").performClick();
        await(() -> content(panel) instanceof UserLoginView);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecks() {
        View form = content(open("registerBtn"));
        // Ten digits fail the length check and a number starting with 12 fails the format check,
        // both before any request; a valid number sends a request whose answer comes later as a
        // toast.
        askCode(form, "1380013800", "请输入正确的手机号");
        askCode(form, "12800138000", "输入的手机号码格式不正确");
        askCode(form, "13800138000", null);
        // 13800138000 already has an account on the gateway, so its code request is refused.
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        TextView register = find(form, "registerBtn");
        // Each row is phone, code, password and the expected toast; an empty phone is reported
        // before any other field.
        String[][] checks = {
                {"", "", "", "请输入注册手机号"},
                {"13900000001", "", "abc123", "请输入验证码"},
                {"13900000001", "12345", "abc123", "验证码需大于6位"},
                {"13900000001", "123456", "", "请输入注册密码"},
                {"13900000001", "123456", "abc12", "注册的密码需大于6位"},
        };
        for (String[] c : checks) {
            fill(form, c[0], c[1], c[2]);
            register.performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // The button keeps its text after a rejected check, so no submit has started; the
            // row's toast is the failure message.
            assertEquals(c[3], "注 册", register.getText().toString());
        }
        fill(form, "13900000001", "123456", "abc123");
        register.performClick();
        // Every local check passes, so the request goes out and the gateway refuses a code it
        // never sent.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("注 册", register.getText().toString());
    }

    @Test
    public void forgottenPasswordSetByCode() throws Exception {
        SDKView panel = open("forgetBtn");
        View form = content(panel);
        assertTrue(form instanceof ForgetPWDView);
        // An existing account whose password this test changes; finally puts the old one back.
        String code = requestCode(form, "13800138000");
        try {
            fillForget(form, "13800138000", code, "abc123", "abc123");
            // The new password goes in the POST body, not the URL query.
            assertNull(lastSent("user/p", () -> {
                find(form, "registerBtn").performClick();
                await(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
            }).url().query());
            // The password field is cleared after a successful change.
            assertEquals("", ((TextView) find(form, "phoneRegister_pwd_et")).getText().toString());

            find(panel, "title_return").performClick();
            View login = content(panel);
            ((TextView) find(login, "usernamEt")).setText("13800138000");
            ((TextView) find(login, "passwordEt")).setText("abc123");
            find(login, "loginBtn").performClick();
            await(() -> content(panel) instanceof LoginedView);
        } finally {
            // Runs even when an assertion fails, so later tests find the account's old password in
            // place.
            new URL(GATEWAY.baseUrl() + "user/d?uid=50001&username=13800138000&oldpassword=abc123&newpassword=123456")
                    .openStream().close();
        }
    }

    @Test
    public void forgottenPasswordChecks() {
        View form = content(open("forgetBtn"));
        askCode(form, "1380013800", "请输入正确的手机号");
        askCode(form, "12800138000", "输入的手机号码格式不正确");
        // 13900000009 has no account, so the code request ends in the no-such-user toast.
        askCode(form, "13900000009", null);
        await(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

        String p = "13900000009";
        // Each row is phone, code, password, confirmation and expected toast; the confirmation is
        // checked for presence, then length, then equality with the password.
        String[][] checks = {
                {"", "", "", "", "请输入手机号"},
                {p, "", "abc123", "abc123", "请输入验证码"},
                {p, "12345", "abc123", "abc123", "验证码需大于6位"},
                {p, "123456", "", "abc123", "请输入密码"},
                {p, "123456", "abc12", "abc123", "密码需大于6位"},
                {p, "123456", "abc123", "", "请再次输入密码"},
                {p, "123456", "abc123", "abc12", "确认密码需大于6位"},
                {p, "123456", "abc123", "abc124", "输入的密码不相同"},
        };
        View submit = find(form, "registerBtn");
        for (String[] c : checks) {
            fillForget(form, c[0], c[1], c[2], c[3]);
            submit.performClick();
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            // The submit stays clickable after every rejected check; the register form is checked
            // by its text instead.
            assertTrue(c[4], submit.isClickable());
        }
        fillForget(form, p, "123456", "abc123", "abc123");
        submit.performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(submit.isClickable());
    }

    /** Opens the panel's login form and taps one of its links. */
    private SDKView open(String link) {
        startService();
        SDKView panel = openPanel();
        find(content(panel), link).performClick();
        return panel;
    }

    /** Asks for a code and returns it from the gateway's outbox once the countdown runs. */
    private String requestCode(View form, String phone) {
        // With a valid number the sending toast appears at once, before the gateway replies.
        askCode(form, phone, "正在发送验证码...");
        TextView getCode = find(form, "getIdentificationTxt");
        // Text of digits then s appears only once the countdown runs, and the button is disabled
        // during it.
        await(() -> getCode.getText().toString().matches("\\d+s"));
        assertFalse(getCode.isClickable());
        // Reads the code the gateway recorded for this number.
        String code = GATEWAY.lastCode(phone);
        assertNotNull(code);
        return code;
    }

    private void askCode(View form, String phone, String message) {
        ((TextView) find(form, "register_phonenumber_et")).setText(phone);
        find(form, "getIdentificationTxt").performClick();
        // A null message skips the toast check, for requests whose answer arrives later.
        if (message != null) {
            assertEquals(message, ShadowToast.getTextOfLatestToast());
        }
    }

    private void fill(View form, String phone, String code, String password) {
        ((TextView) find(form, "register_phonenumber_et")).setText(phone);
        ((TextView) find(form, "register_identification_et")).setText(code);
        ((TextView) find(form, "phoneRegister_pwd_et")).setText(password);
    }

    private void fillForget(View form, String phone, String code, String password, String again) {
        fill(form, phone, code, password);
        ((TextView) find(form, "phoneRegister_pwd_et_order")).setText(again);
    }

    private View content(SDKView panel) {
        // Takes the first child of fragmentContent, which PanelTest requires to be its only child.
        return ((ViewGroup) find(panel, "fragmentContent")).getChildAt(0);
    }
}
