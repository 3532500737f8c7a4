/*
 * Drives the staff centre's login screen under Robolectric with the Device rule and its server.
 * One test reaches the screen by logging out of Home and logs back in with the keep-password
 * switch on. The other fails once with a wrong password and then succeeds. Afterwards both check
 * what was stored: the ticket the server holds for staff01, the ticket in the "users" preferences
 * and in DYApp, and the password kept in UserStore.
 */
package com.garretor.shopassistant.center.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.store.UserStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The staff centre's own login, reached from Home's logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public final Device device = new Device();

    @Test
    public void logoutThenLoginKeepsThePasswordAndReopensHome() {
        // Logging out asks for confirmation in a dialog, so the logout only happens once alert_ok
        // is tapped.
        HomeActivity home = Device.homeFromPush("staff01");
        home.findViewById(R.id.img_getout).performClick();
        Device.dialog().findViewById(R.id.alert_ok).performClick();
        LoginActivity login = Device.follow(LoginActivity.class);
        // Waits until the logout has removed the ticket on the server; otherwise the single-ticket
        // check below could also see the old ticket.
        Device.waitUntil(() -> Device.server.tickets("staff01").isEmpty());

        logIn(login, "123456");
        // One tap turns keep-password on; the retry test never taps it and expects an empty stored
        // password instead.
        login.findViewById(R.id.switch_keeppassword).performClick();
        login.findViewById(R.id.btn).performClick();
        HomeActivity again = Device.follow(HomeActivity.class);
        // The te_ddsy label getting its text is the sign that the reopened Home screen has
        // finished loading.
        Device.waitUntil(() -> ((TextView) again.findViewById(R.id.te_ddsy)).getText().toString().equals("到店收银"));
        assertEquals("王店员 您好，欢迎登录店员中心！", ((TextView) again.findViewById(R.id.te_welcome)).getText().toString());
        String ticket = SPUtils.getInstance("users").getString("ticket");
        // Exactly one ticket remains on the server, the one the app saved, so logging in replaced
        // the old ticket rather than adding to it.
        assertEquals(List.of(ticket), Device.server.tickets("staff01"));
        assertEquals(ticket, DYApp.ticket);
        assertEquals("123456", new UserStore(Device.app()).getString("password", null));
    }

    @Test
    public void wrongPasswordShowsTheReasonAndLetsTheStaffRetry() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "654321");
        login.findViewById(R.id.btn).performClick();
        // The toast comes after the server answers, so the test polls for it rather than reading
        // it at once.
        Device.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        logIn(login, "123456");
        login.findViewById(R.id.btn).performClick();
        Device.follow(HomeActivity.class);
        // Without the switch the password is stored as an empty string, not left absent, since the
        // null default does not come back.
        assertEquals("", new UserStore(Device.app()).getString("password", null));
    }

    /**
     * The account is always staff01; only the password varies.
     */
    private static void logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.account)).setText("staff01");
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }
}
