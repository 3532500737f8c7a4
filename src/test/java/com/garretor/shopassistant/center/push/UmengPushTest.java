/*
 * Drives the Umeng push path. A vendor push intent carrying a JSON body is delivered, and because
 * Robolectric runs no started service by itself, the test builds UmengNotificationService from the
 * start the app requested. It then checks the JavaScript call reaching the running
 * WebMainActivity, the voice playback, the single notification and what its delete and tap intents
 * start. The other tests feed bodies without a custom message straight to the service, and check
 * that MipushTestActivity is already finishing after setup and that LauncherActivity was started.
 */
package com.garretor.shopassistant.center.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.alleFen.ui.activity.MainScreen;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.activity.WebMainActivity;
import com.garretor.shopassistant.center.activity.WebMainActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static com.alleFen.ui.activity.MainScreen.started;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UmengPushTest {

    @Rule
    public final MainScreen phone = new MainScreen();

    @Test
    public void pushReachesTheWebHostPlaysItsVoiceAndItsNotificationTapOpensTheApp() {
        List<MediaPlayer> players = WebMainActivityTest.players(new File(Environment.getExternalStorageDirectory(), "update/new_order.mp3"));
        WebMainActivity web = Robolectric.buildActivity(WebMainActivity.class).setup().get();
        String order = Device.server.base() + "/packapp/storestaff/index.html#/group/7";
        String extras = "{\"extras\":{\"url\":\"" + order + "\",\"js_url\":\"" + order + "\",\"voice_mp3\":\""
                + Device.server.base() + "/files/new_order.mp3\",\"voice_second\":1,\"mp3_label\":\"new_order\"}}";
        // extras is itself JSON held as a string in extra.content, so JSONObject.quote escapes its
        // quotes inside body.
        String body = "{\"body\":{\"title\":\"新订单\",\"text\":\"您有一个新的团购订单\"},\"extra\":{\"content\":" + org.json.JSONObject.quote(extras) + "}}";
        Device.deliver(new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(Device.app().getPackageName()).putExtra("body", body));
        Intent service;
        while (!new ComponentName(Device.app(), UmengNotificationService.class).equals((service = shadowOf(Device.app()).getNextStartedService()).getComponent())) ;
        Robolectric.buildService(UmengNotificationService.class, service).create().startCommand(0, 1);
        // apppush_open gets title and text from body, then the order URL and voice_second, here 1.
        assertEquals("javascript:apppush_open('新订单','您有一个新的团购订单','" + order + "','1')", last(web));
        WebMainActivityTest.runSoundService();
        WebMainActivityTest.untilPlaying(players);

        List<Notification> shown = shadowOf(Device.app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新订单", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一个新的团购订单", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The delete intent must start no screen.
        Device.deliver(shadowOf(shown.get(0).deleteIntent).getSavedIntent());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        // The tap's saved intent carries the whole body under MSG, and the tap must lead to a
        // LauncherActivity start.
        Device.deliver(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals(body, shadowOf(shown.get(0).contentIntent).getSavedIntent().getStringExtra("MSG"));
        started(LauncherActivity.class.getName());
    }

    @Test
    public void pushWithoutACustomMessageStillShowsItsNotification() {
        NotificationManager manager = Device.app().getSystemService(NotificationManager.class);
        // Two bodies without a custom message: an empty extra, and extra.content holding an empty
        // object; each text is its own extra so the two notifications can be told apart.
        for (String extra : new String[]{"{}", "{\"content\":\"{}\"}"}) {
            String body = "{\"body\":{\"title\":\"公告\",\"text\":" + org.json.JSONObject.quote(extra) + "},\"extra\":" + extra + "}";
            Robolectric.buildService(UmengNotificationService.class, new Intent().putExtra("body", body)).create().startCommand(0, 1);
            assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(n -> extra.equals(n.extras.getString(Notification.EXTRA_TEXT))));
        }
    }

    @Test
    public void vendorChannelTapOpensTheLauncher() {
        assertTrue(Robolectric.buildActivity(MipushTestActivity.class).setup().get().isFinishing());
        Intent launcher = started(LauncherActivity.class.getName());
        // The flags must be exactly NEW_TASK and CLEAR_TOP, nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launcher.getFlags());
    }
}
