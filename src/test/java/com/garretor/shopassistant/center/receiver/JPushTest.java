/*
 * Covers pushes arriving through JPush intents. The push, extras and tap helpers build the
 * received and opened intents, and forget drains Robolectric's record of started screens and
 * services so later checks see only new starts. The tests follow a voice from download to playback
 * and release, and check what a notification tap opens with and without a running web page. They
 * also check when the order count service is started, and that the registration id saved at launch
 * reaches the server after a session check.
 */
package com.garretor.shopassistant.center.receiver;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.alleFen.ui.activity.MainActivity;
import com.alleFen.ui.activity.MainActivityTest;
import com.alleFen.ui.activity.MainScreen;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.activity.SonWebViewActivityA;
import com.garretor.shopassistant.center.activity.WebMainActivity;
import com.garretor.shopassistant.center.push.UmengNotificationService;
import com.garretor.shopassistant.center.service.DownLoadIntentService;
import com.garretor.shopassistant.center.service.PushService;
import com.garretor.shopassistant.center.util.Strs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

import static android.os.Looper.getMainLooper;
import static com.alleFen.ui.activity.MainScreen.started;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.last;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPushTest {
    @Rule
    public final MainScreen phone = new MainScreen();

    /** JPush hands the app a push: a custom message (title, message) or a notification (title, alert), with its extras. */
    private static void push(String action, String extras) {
        // A custom message uses EXTRA_TITLE and EXTRA_MESSAGE, a notification
        // EXTRA_NOTIFICATION_TITLE and EXTRA_ALERT; both carry the same title and text.
        boolean message = action.equals(JPushInterface.ACTION_MESSAGE_RECEIVED);
        Device.deliver(new Intent(action).setPackage(Device.app().getPackageName())
                .putExtra(message ? JPushInterface.EXTRA_TITLE : JPushInterface.EXTRA_NOTIFICATION_TITLE, "新订单")
                .putExtra(message ? JPushInterface.EXTRA_MESSAGE : JPushInterface.EXTRA_ALERT, "您有一个新的团购订单")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    private static String extras(String page, String voice) {
        // Sets url and js_url to the same page and voice_second to 2, which shows up as the last
        // apppush_open argument.
        return "{\"url\":\"" + page + "\",\"js_url\":\"" + page + "\",\"voice_mp3\":\"" + voice
                + "\",\"voice_second\":2,\"mp3_label\":\"new_order\"}";
    }

    /** Forgets the screens and services started so far. */
    private static void forget() {
        while (shadowOf(Device.app()).getNextStartedActivity() != null || shadowOf(Device.app()).getNextStartedService() != null) ;
    }

    private static void tap() {
        // The opened intent has no extras; the tests expect it to act on the push received before
        // it.
        Device.deliver(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(Device.app().getPackageName()));
    }

    @Test
    public void packappPushPlaysItsVoiceItsTapOpensItsPageAndTheNextPushReachesThatPage() {
        // Every media source reports 3000 ms, so the voice is still playing when checked after the
        // second push.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Device.server.setConfig("is_packapp", true);
        MainActivity main = phone.open("staff01");
        // Tapping the group-order tile starts SonWebViewActivityA, which is then built from that
        // intent and kept with the rule's screens.
        MainScreen.tile(main, R.id.rv_menu, "团购订单").performClick();
        phone.screens.add(Robolectric.buildActivity(SonWebViewActivityA.class, started(SonWebViewActivityA.class.getName())).setup());
        String order = Device.server.base() + "/packapp/storestaff/index.html#/group/7";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras(order, Device.server.base() + "/files/new_order.mp3"));
        MainActivityTest.playVoice();
        // The player the voice service holds in its static mediaPlayer field; the same object must
        // still be playing later.
        MediaPlayer voice = ReflectionHelpers.getStaticField(DownLoadIntentService.class, "mediaPlayer");
        // 417 * 20 bytes is the size of the voice file the server serves, so the download was
        // written in full.
        assertEquals(417 * 20, new File(Environment.getExternalStorageDirectory(), "update/new_order.mp3").length());

        tap();
        // Only created, not started: the pushed order URL must already be what last(web) reports.
        ActivityController<WebMainActivity> host = Robolectric.buildActivity(WebMainActivity.class, started(WebMainActivity.class.getName())).create();
        phone.screens.add(host);
        WebMainActivity web = host.get();
        assertEquals(order, last(web));
        host.start().resume();
        // A notification push with an empty voice, sent once the host is resumed, must reach the
        // page as apppush_open with voice_second 2.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras(order, ""));
        assertEquals("javascript:apppush_open('新订单','您有一个新的团购订单','" + order + "','2')", last(web));
        assertTrue(voice.isPlaying());
        // Closing from the page must leave the static player null.
        page(web).apppush_close();
        last(web);
        assertNull(ReflectionHelpers.<MediaPlayer>getStaticField(DownLoadIntentService.class, "mediaPlayer"));
    }

    @Test
    public void voiceWithoutLabelStillPlaysWhenAnUmengVoiceComesDuringItsDownload() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Device.server.setConfig("is_packapp", true);
        phone.open("staff01");
        // Clears starts from opening the main screen, leaving only those the two pushes cause.
        forget();
        String voice = "{\"voice_mp3\":\"" + Device.server.base() + "/files/new_order.mp3\",\"voice_second\":1}";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, voice);
        // The Umeng body nests the same voice under extra.content.extras, so both channels ask for
        // the one file.
        String umeng = "{\"body\":{\"title\":\"新订单\",\"text\":\"您有一个新的团购订单\"},\"extra\":{\"content\":"
                + JSONObject.quote("{\"extras\":" + voice + "}") + "}}";
        Robolectric.buildService(UmengNotificationService.class, new Intent().putExtra("body", umeng)).create().startCommand(0, 1);
        // One service instance runs every DownLoadIntentService start the app asked for, in order;
        // starts of other services are dropped.
        ServiceController<DownLoadIntentService> sound = Robolectric.buildService(DownLoadIntentService.class).create();
        for (Intent start; (start = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(DownLoadIntentService.class.getName())) sound.withIntent(start).startCommand(0, 1);
        }
        Device.waitUntil(() -> {
            // Each poll moves the main looper 200 ms before looking for a playing static player.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            MediaPlayer player = ReflectionHelpers.getStaticField(DownLoadIntentService.class, "mediaPlayer");
            return player != null && player.isPlaying();
        });
    }

    @Test
    public void packappTapWithNoWebPageRunningStartsTheLauncherOnlyWithBothUrlsAndBringsTheAppForward() {
        Device.server.setConfig("is_packapp", true);
        phone.open("staff01");
        ActivityManager am = Device.app().getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                Device.app().getPackageName(), 1, null);
        // The only reported process is this package at IMPORTANCE_CACHED, and the one app task is
        // checked later for a move to front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(List.of(process));
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(am).setAppTasks(List.of(task));
        String order = Device.server.base() + "/packapp/storestaff/index.html#/group/7";
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"url\":\"" + order + "\"}");
        // Dropped after the push so the null check below is about the tap alone.
        forget();
        tap();
        // A push with url but no js_url must open nothing on tap and bring the task forward
        // instead.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        assertTrue(shadowOf(task).hasMovedToFront());

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, extras(order, ""));
        tap();
        Intent launcher = started(LauncherActivity.class.getName());
        assertEquals(order, launcher.getStringExtra("url"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launcher.getFlags());
    }

    @Test
    public void pushOutsidePackappStartsTheOrderCountServiceUnlessItsProcessRuns() {
        phone.open("staff01");
        forget();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{}");
        // The first start after forget must be the service named Strs.mainServiceName.
        assertEquals(Strs.mainServiceName, shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());
        ActivityManager.RunningAppProcessInfo counter = new ActivityManager.RunningAppProcessInfo(Strs.mainProcessName, 2, null);
        // setProcesses replaces the list, so the process named Strs.mainProcessName is the only
        // one reported running.
        shadowOf(Device.app().getSystemService(ActivityManager.class)).setProcesses(List.of(counter));
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
        assertNull(shadowOf(Device.app()).getNextStartedService());
    }

    @Test
    public void registrationIdFromTheLaunchIsSentWithTheSessionCheck() {
        MainActivity main = phone.open("staff01");
        // The registration id stored in the jpush preferences during launch must equal
        // DYApp.registrationId.
        String id = Device.app().getSharedPreferences("jpush", 0).getString("registration_id", null);
        assertEquals(id, DYApp.registrationId);
        assertTrue(shadowOf(Device.app()).getAllStartedServices().stream()
                .anyMatch(i -> PushService.class.getName().equals(i.getComponent().getClassName())));
        phone.startPolling();
        MainScreen.broadcast("com.check.status");
        // The server keeps jpush_device_token per ticket from update_login_info; the test waits
        // until it holds the same id.
        Device.waitUntil(() -> id.equals(Device.server.pushTokens(phone.ticket).get("jpush_device_token")));
    }
}
