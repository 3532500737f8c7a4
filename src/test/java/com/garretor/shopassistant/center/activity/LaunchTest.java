package com.garretor.shopassistant.center.activity;

import android.widget.TextView;

import com.alleFen.ui.activity.LoginActivity;
import com.alleFen.ui.activity.MainActivity;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void freshInstallAgreesToPolicyAndReachesLogin() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Device.waitUntil(() -> Device.dialog() != null && Device.dialog().isShowing());
        Device.dialog().findViewById(R.id.dialog_ok).performClick();

        LoginActivity login = Device.follow(LoginActivity.class);
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
    }

    @Test
    public void storedTicketReachesMain() {
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "3b0e9f2c7d41a6e58c1f0b2d9a7e4c61");
        SPUtils.getInstance("users").put("ticket", Device.server.openSession("staff01"));
        Robolectric.buildActivity(LauncherActivity.class).setup();

        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil(() -> ((TextView) main.findViewById(R.id.tv_staff)).getText().toString().equals("城东店—王店员"));
    }
}
