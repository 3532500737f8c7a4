/*
 * Checks the keep-alive services. After LauncherActivity and WebMainActivity run, the app asks to
 * start KeepLiveService, which goes to the foreground on CHANNEL_ONE_ID and leaves the JPush tags
 * set to the device UUID. Some seconds later a LiveService start follows. With only one process
 * reported running, five seconds bring a start of the other service. A boot broadcast reaches
 * BootReceiver and starts nothing.
 */
package com.garretor.shopassistant.center.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;

import com.alleFen.ui.activity.MainScreen;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.activity.WebMainActivity;
import com.garretor.shopassistant.center.receiver.BootReceiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Rule
    public final MainScreen phone = new MainScreen();

    /** The next start of that service the app asked for, or null. */
    private static Intent next(Class<?> service) {
        Intent i;
        // Drops starts of other services; stops at a match, or at null when none is left.
        while ((i = shadowOf(Device.app()).getNextStartedService()) != null
                && !new ComponentName(Device.app(), service).equals(i.getComponent())) ;
        return i;
    }

    /** Only this process of the app runs; five seconds pass; the services started meanwhile. */
    private static List<String> running(String process) {
        shadowOf(Device.app().getSystemService(ActivityManager.class)).setProcesses(
                List.of(new ActivityManager.RunningAppProcessInfo(process, 1, null)));
        // Five seconds of main-looper time let any work posted for that span run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getShortClassName());
        }
        return started;
    }

    @Test
    public void webHostKeepsAForegroundServiceTaggedForJPushAndTheTwoKeepAliveServicesRestartEachOther() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Robolectric.buildActivity(WebMainActivity.class).setup();
        // Built from the start the app requested, since Robolectric runs no started service by
        // itself.
        KeepLiveService keep = Robolectric.buildService(KeepLiveService.class, next(KeepLiveService.class)).create().startCommand(0, 1).get();
        Notification shown = shadowOf(keep).getLastForegroundNotification();
        assertEquals("CHANNEL_ONE_ID", shown.getChannelId());
        assertEquals("正在运行！", shown.extras.getString(Notification.EXTRA_TEXT));
        // The set stored under tags in the jpush preferences must hold exactly DYApp.deviceUuid.
        assertEquals(Set.of(DYApp.deviceUuid), Device.app().getSharedPreferences("jpush", 0).getStringSet("tags", null));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent live = next(LiveService.class);
        assertNotNull(live);
        Robolectric.buildService(LiveService.class, live).create().startCommand(0, 1);
        // With only the :live process reported, KeepLiveService is started; with only the main
        // process, LiveService is.
        assertEquals(List.of(".service.KeepLiveService"), running(Device.app().getPackageName() + ":live"));
        assertEquals(List.of(".service.LiveService"), running(Device.app().getPackageName()));

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest's first receiver for BOOT_COMPLETED must be BootReceiver.
        assertEquals(BootReceiver.class.getName(), Device.app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        Device.deliver(boot);
        // Delivering the broadcast must start no service.
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }
}
