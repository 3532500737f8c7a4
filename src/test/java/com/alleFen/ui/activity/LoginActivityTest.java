/*
 * Robolectric tests drive the login screen against the fake server held by the Device rule. setUp
 * starts the launcher, confirms its first dialog and follows on to the login screen. Each test
 * then types, clicks and waits for toasts, stored preferences or the next started activity. type
 * appends one character at a time, and click idles the main looper after each press so UI
 * reactions are in place before the next assertion. The tests cover account and phone logins,
 * refused logins, a reply that arrives after the screen is gone, area code and store choice,
 * captcha tokens and the policy links.
 */
package com.alleFen.ui.activity;

import android.app.Activity;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.activity.SonWebViewActivityA;
import com.garretor.shopassistant.center.activity.WebMainActivity;
import com.zentetor.common.language.LanguageUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The launcher's dialog appears asynchronously, so the test polls until it exists and is
        // showing before pressing OK.
        Device.waitUntil(() -> Device.dialog() != null && Device.dialog().isShowing());
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        // login holds the screen reached from the launcher, and every helper below looks views up
        // in it.
        login = Device.follow(LoginActivity.class);
    }

    @Test
    public void accountLoginOpensMainAndKeepsTheTicket() {
        type(R.id.et_account, "staff01");
        type(R.id.et_password, "123456");
        // The policy box must be ticked, or btn_login only shows a toast, as the refused-login
        // test checks.
        click(R.id.cb_policy);
        click(R.id.btn_login);

        assertStaff(Device.follow(MainActivity.class), "城东店—王店员");
        // The stored ticket must be the single ticket the server issued for this account, and
        // DYApp.ticket must hold the same value.
        String ticket = SPUtils.getInstance("users").getString("ticket");
        assertEquals(Device.server.tickets("staff01"), Arrays.asList(ticket));
        assertEquals(ticket, DYApp.ticket);
        assertEquals("staff01", SPUtils.getInstance("users").getString("username"));
    }

    @Test
    public void uncheckedPolicyAndWrongPasswordAreRefused() {
        type(R.id.et_account, "staff01");
        type(R.id.et_password, "000000");
        click(R.id.btn_login);
        // Without the policy box the refusal is immediate, so the toast is read right after the
        // click; the wrong-password reply comes later and is waited for.
        assertEquals("请先阅读并勾选页面底部协议", ShadowToast.getTextOfLatestToast());

        click(R.id.cb_policy);
        click(R.id.btn_login);
        Device.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No ticket issued and the screen still open mean the failed login left the user where
        // they were.
        assertTrue(Device.server.tickets("staff01").isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aLoginReplyAfterTheScreenIsGoneIsDropped() {
        // A separate controller lets this test destroy the screen itself; login is pointed at it
        // so the helpers act on it.
        ActivityController<LoginActivity> gone = Robolectric.buildActivity(LoginActivity.class).setup();
        login = gone.get();
        type(R.id.et_account, "staff01");
        type(R.id.et_password, "123456");
        click(R.id.cb_policy);
        // The click is not followed by idling, so the screen is torn down before the server reply
        // is handled.
        login.findViewById(R.id.btn_login).performClick();
        gone.pause().stop().destroy();
        // Waiting for the issued ticket shows that the request really reached the server.
        Device.waitUntil(() -> !Device.server.tickets("staff01").isEmpty());
        // Polling for another half second gives the reply time to arrive; the final assertion
        // expects the late reply to start no activity.
        long end = System.currentTimeMillis() + 500;
        Device.waitUntil(() -> System.currentTimeMillis() > end); // the reply reaches the main thread
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void chosenAreaCodeReachesTheServerAndTheChosenStoreIsUsed() {
        // The area-code list comes from the server asynchronously, and the picker needs it loaded
        // first.
        Device.waitUntil(() -> !login.getAreaCodeList().isEmpty());
        // tv_other_login switches to phone login, where et_account takes the number and
        // et_password the SMS code.
        click(R.id.tv_other_login);
        type(R.id.et_account, "13800000002");
        click(R.id.ll_select_areaCode);
        View wheel = Device.dialog().findViewById(R.id.wheelView);
        tap(wheel, wheel.getHeight() - 1); // one item on: 852
        // Confirming writes the chosen code with a leading plus sign and dismisses the picker.
        Device.dialog().findViewById(R.id.tv_determine).performClick();
        assertEquals("+852", text(R.id.tv_areaCode));
        assertFalse(Device.dialog().isShowing());

        passCaptcha();
        // The fake server creates an SMS code only after the captcha step, so the test waits for
        // it and then types it in.
        Device.waitUntil(() -> Device.server.smsCode("13800000002") != null);
        type(R.id.et_password, Device.server.smsCode("13800000002"));
        click(R.id.cb_policy);
        click(R.id.btn_login);

        // The login reply leads to a store list in a popup; the row at index 1 is picked, and the
        // main screen must then show that store.
        Device.waitUntil(() -> shadowOf(Device.app()).getLatestPopupWindow() != null);
        PopupWindow stores = shadowOf(Device.app()).getLatestPopupWindow();
        RecyclerView list = stores.getContentView().findViewById(R.id.rv_content);
        assertEquals("城南店", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        list.getChildAt(1).performClick();
        assertStaff(Device.follow(MainActivity.class), "城南店—李店员");
    }

    @Test
    public void phoneLoginThroughCaptchaAndSmsCode() {
        click(R.id.tv_other_login);
        type(R.id.et_account, "13800000001");
        // Typing groups the number 3-4-4 with spaces, so 13800000001 reads 138 0000 0001.
        assertEquals("138 0000 0001", text(R.id.et_account));

        passCaptcha();
        // Once a code is sent, the button counts down from 60 seconds and does not take clicks.
        Device.waitUntil(() -> "60秒".equals(text(R.id.tv_get_code)));
        assertFalse(login.findViewById(R.id.tv_get_code).isClickable());
        // Advancing the looper 61 seconds runs the countdown out, and the button offers a resend.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(R.id.tv_get_code));
        click(R.id.tv_get_code); // the token was used: a new code goes through the captcha page again
        Device.follow(WebMainActivity.class);

        type(R.id.et_password, "999999");
        click(R.id.cb_policy);
        click(R.id.btn_login);
        // A wrong code gives an error toast and leaves the screen open, so the right code can be
        // tried next.
        Device.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.et_password)).setText(Device.server.smsCode("13800000001"));
        click(R.id.btn_login);
        assertStaff(Device.follow(MainActivity.class), "城东店—王店员");
        // A successful phone login clears the stored captcha token.
        assertEquals("", SPUtils.getInstance("config").getString("captcha_token"));
    }

    @Test
    public void smsErrorDropsTheCaptchaTokenSoTheNextTapOpensTheCaptchaPage() {
        click(R.id.tv_other_login);
        type(R.id.et_account, "13900000000");
        passCaptcha();
        // This number has no staff account, so the server refuses to send a code.
        Device.waitUntil(() -> "该手机号未绑定店员账号".equals(ShadowToast.getTextOfLatestToast()));
        // The failed send still empties the stored captcha token.
        assertEquals("", SPUtils.getInstance("config").getString("captcha_token"));

        click(R.id.tv_get_code);
        // With no token left, the next tap must open the captcha page again.
        Device.follow(WebMainActivity.class);
    }

    @Test
    public void forgotPasswordEyeAndPolicyLinks() {
        click(R.id.tv_forget_password);
        assertTrue(Device.texts(Device.dialog().getWindow().getDecorView())
                .contains("如忘记密码，请使用手机验证码登录后，到【设置-修改密码】中即可修改"));
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        assertFalse(Device.dialog().isShowing());

        EditText password = login.findViewById(R.id.et_password);
        // rl_eye switches the password between plain and masked text; two taps bring it back to
        // masked.
        click(R.id.rl_eye);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.rl_eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        TextView note = login.findViewById(R.id.tv_note);
        // The spans are read in order: the first opens the register agreement URL and the second
        // the privacy policy URL, both from the config preferences.
        ClickableSpan[] links = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        links[0].onClick(note);
        assertEquals(SPUtils.getInstance("config").getString("register_agreement_url"),
                Device.follow(SonWebViewActivityA.class).getIntent().getStringExtra("url"));
        links[1].onClick(note);
        assertEquals(SPUtils.getInstance("config").getString("privacy_policy_url"),
                Device.follow(SonWebViewActivityA.class).getIntent().getStringExtra("url"));

        Device.settle(); // the language package has come
        LanguageUtil.languagePackage.put("用户协议", "User agreement"); // not in the note: only the privacy link is found
        // The note is read from a newly set-up screen, so its spans reflect the changed language
        // package.
        note = Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.tv_note);
        links = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(note);
        assertEquals(SPUtils.getInstance("config").getString("privacy_policy_url"),
                Device.follow(SonWebViewActivityA.class).getIntent().getStringExtra("url"));
    }

    /** Taps 获取验证码, then does what the captcha page's script does once the user passes it. */
    private void passCaptcha() {
        click(R.id.tv_get_code);
        WebMainActivity page = Device.follow(WebMainActivity.class);
        // The captcha page must be opened on code_captcha_url from the config preferences.
        assertEquals(SPUtils.getInstance("config").getString("code_captcha_url"), page.getIntent().getStringExtra("url"));
        // The page receives the same JSON its script would send, a token field holding the
        // server's captcha token, and it must finish itself.
        page.passCaptchaToken("{\"token\":\"" + Device.server.captchaToken() + "\"}");
        assertTrue(page.isFinishing());
        // Robolectric does not deliver activity results by itself, so a canceled result with no
        // data is handed to login, and the code must still be sent.
        shadowOf(login).receiveResult(page.getIntent(), Activity.RESULT_CANCELED, null);
    }

    private void type(int id, String text) {
        EditText edit = login.findViewById(id);
        // Appending per character mirrors typing, so text watchers such as the phone spacing see
        // every step.
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper; replies that come later are still
        // waited for with waitUntil.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        // A down and an up at the same point with no time between them count as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, y, 0));
    }

    private static void assertStaff(MainActivity main, String staff) {
        // The staff line fills in after main loads its data, so it is polled.
        Device.waitUntil(() -> ((TextView) main.findViewById(R.id.tv_staff)).getText().toString().equals(staff));
    }
}
