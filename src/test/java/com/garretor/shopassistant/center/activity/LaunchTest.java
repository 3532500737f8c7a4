/*
 * Runs the launcher end to end. On a first launch the policy dialog appears, and agreeing
 * downloads the web page package, whose progress is broadcast, before login opens. A second launch
 * restores a damaged page folder without downloading again. A stored ticket together with a known
 * policy md5 goes straight to the main screen.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.alleFen.ui.activity.LoginActivity;
import com.alleFen.ui.activity.MainActivity;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.Strs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public final Device device = new Device();

    @Test
    public void freshInstallAgreesDownloadsThePackageAndReachesLoginTheNextLaunchSkipsBoth() {
        List<Integer> steps = new ArrayList<>();
        // Collects the int "data" extra of every download broadcast; a finished download ends at
        // 100.
        Device.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                steps.add(intent.getIntExtra("data", 0));
            }
        }, new IntentFilter(Strs.broadCast_DownLoadWebView));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Device.waitUntil(() -> Device.dialog() != null && Device.dialog().isShowing());
        Dialog policy = Device.dialog();
        policy.findViewById(R.id.dialog_ok).performClick();

        LoginActivity login = Device.follow(LoginActivity.class);
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());
        // The unpacked pages sit in the app's files dir under the package name and storestaff.
        File pages = new File(Device.app().getFilesDir(), "com.garretor.shopassistant.center/storestaff");
        assertEquals("1.0.0", FileUtil.ReadTxtFile(pages + "/version.txt"));
        assertEquals(100, (int) steps.get(steps.size() - 1));

        // a damaged folder comes back from the kept zip; the same version is not downloaded again
        new File(pages, "index.html").delete();
        // With steps cleared, an empty list after relaunch shows no download ran; assertSame means
        // no new dialog replaced the policy one.
        steps.clear();
        LauncherTest.launchTo(LoginActivity.class);
        assertSame(policy, Device.dialog());
        assertTrue(steps.isEmpty());
        assertTrue(new File(pages, "index.html").exists());
    }

    @Test
    public void storedTicketReachesMain() {
        // With this md5 stored the launch reaches Main without any dialog being answered.
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "3b0e9f2c7d41a6e58c1f0b2d9a7e4c61");
        // openSession returns a ticket the fake server accepts for staff01.
        SPUtils.getInstance("users").put("ticket", Device.server.openSession("staff01"));
        Robolectric.buildActivity(LauncherActivity.class).setup();

        MainActivity main = Device.follow(MainActivity.class);
        Device.waitUntil(() -> ((TextView) main.findViewById(R.id.tv_staff)).getText().toString().equals("城东店—王店员"));
    }
}
