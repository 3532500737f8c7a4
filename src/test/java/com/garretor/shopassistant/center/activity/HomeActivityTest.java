/*
 * Drives the home screen against the fake server held by the Device rule. A push-opened home shows
 * its tiles, and the count service the home starts is run by hand, so a new order updates a tile
 * count and raises an alert dialog with sound. A store lacking some modules shows closed tiles,
 * and a newer served version downloads and opens the installer. Scanned codes lead either to an
 * order detail or to a refusal toast. Each test begins from Device.homeFromPush and moves delayed
 * work forward by idling the main looper.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.service.UpdateCountService;
import com.garretor.shopassistant.center.util.Strs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Instance rule, so JUnit wraps it around each test method and the static Device.server state
     * is per test.
     */
    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        // Every media source reports a 2000 ms duration and zero preparation delay, so the shadow
        // player can start the alert sound at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void tappedPushShowsTilesWithLiveCounts() throws Exception {
        HomeActivity home = Device.homeFromPush("staff01");
        assertEquals("团购", text(home, R.id.t_name));
        assertEquals("优惠买单", text(home, R.id.te_yhmd));
        // A real 1.1 s sleep puts the order added next after the home's first count load in
        // wall-clock time.
        Thread.sleep(1100);
        Device.server.addOrder("group", 1);

        // Robolectric only records startService calls, so the test finds the intent whose class
        // name equals Strs.mainServiceName; the last match wins.
        Intent started = null;
        for (Intent i : shadowOf(Device.app()).getAllStartedServices()) {
            if (i.getComponent().getClassName().equals(Strs.mainServiceName)) started = i;
        }
        assertNotNull(started);
        // Builds the service with the captured intent and delivers one start command (flags 0,
        // startId 1), as the system would after startService.
        Robolectric.buildService(UpdateCountService.class, started).create().startCommand(0, 1);
        // The tile text reaching "1" shows the service's count travelled back to the home;
        // waitUntil re-checks until it holds.
        Device.waitUntil(() -> text(home, R.id.count_tuangou).equals("1"));
        Dialog tip = Device.dialog();
        assertEquals("您有新的\"团购\"订单了! ", text(tip, R.id.alert_msg));
        // player() reads the service's static mediaPlayer; it plays while the alert is open and
        // must be null again after OK.
        assertTrue(player().isPlaying());
        tip.findViewById(R.id.alert_ok).performClick();
        Device.waitUntil(() -> player() == null);

        // once every enabled kind has been polled, a discount-checkout order comes in
        Device.waitUntil(() -> poll(home.findViewById(R.id.progree_tuangou).getVisibility() == View.VISIBLE));
        Device.server.addOrder("store", 1);
        Device.waitUntil(() -> poll(text(home, R.id.count_yhmd).equals("1")));
        assertEquals("您有新的\"优惠买单\"订单了! ", text(Device.dialog(), R.id.alert_msg));
    }

    @Test
    public void storeWithoutModulesClosesTheirTilesAndNewerVersionInstalls() throws Exception {
        Device.server.setLatestVersion("2", "2.0", "修复已知问题", false);
        HomeActivity home = Device.homeFromPush("staff02");
        // store 2 sells group-buy and catering only: the other tiles show the closed overlay
        assertTrue(home.findViewById(R.id.vs_tuangou) != null && home.findViewById(R.id.vs_canyin) != null);
        assertTrue(home.findViewById(R.id.vs_kuaidian) == null && home.findViewById(R.id.vs_yuyue) == null
                && home.findViewById(R.id.vs_yhmd) == null);
        assertTrue(Device.texts(home.getWindow().getDecorView()).contains("未开通"));
        home.findViewById(R.id.img_kuaidian).performClick();
        assertEquals("未开启此功能！", ShadowToast.getTextOfLatestToast());

        // Two idle seconds let the delayed update check run and show its dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog update = Device.dialog();
        assertEquals("最新版本：2.0", text(update, R.id.update_version));
        update.findViewById(R.id.update_ok).performClick();
        // A one-element array lets the lambda hand the found intent out of waitUntil.
        Intent[] installer = new Intent[1];
        Device.waitUntil(() -> {
            // Each call takes the next recorded activity, so non-VIEW starts are skipped and
            // dropped.
            Intent next = shadowOf(Device.app()).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) installer[0] = next;
            return installer[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The installer URI is read as a zip through the content resolver; the loop skips entries
        // up to version.txt, whose "2 2.0" proves the served package arrived.
        try (InputStream in = Device.app().getContentResolver().openInputStream(installer[0].getData());
             ZipInputStream apk = new ZipInputStream(in)) {
            while (!apk.getNextEntry().getName().equals("version.txt")) ;
            assertEquals("2 2.0", new String(apk.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void scannedGroupCodeOpensItsOrderAndAMealCodeWithoutIdIsRefused() {
        HomeActivity home = Device.homeFromPush("staff01");
        home.findViewById(R.id.img_saoyisao).performClick();
        Intent scan = Device.declared(shadowOf(home).getNextStartedActivity());
        assertEquals(OpenErWeiMaActivity.class.getName(), scan.getComponent().getClassName());
        // Result code 100 with extra "str" plays the scanner's reply; this group link carries
        // order_id 2 and id 102.
        shadowOf(home).receiveResult(scan, 100, new Intent().putExtra("str",
                Device.server.base() + "/wap.php?c=Storestaff&a=group_verify&order_id=2&id=102"));
        TuanGouInfoActivity info = Device.follow(TuanGouInfoActivity.class);
        Device.waitUntil(() -> text(info, R.id.s_name).equals("单人午餐券"));

        home.findViewById(R.id.img_saoyisao).performClick();
        // A meal link carrying order_id but no id is refused with a toast and opens nothing.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), 100, new Intent().putExtra("str",
                Device.server.base() + "/wap.php?c=Storestaff&a=meal_verify&order_id=6"));
        assertEquals("订单号获取失败！", ShadowToast.getTextOfLatestToast());
    }

    /** Lets the service's next 5 s poll come due. */
    private static boolean poll(boolean done) {
        // Idles only on a failed check, so a passing check returns without moving the clock
        // further.
        if (!done) shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return done;
    }

    private static MediaPlayer player() {
        try {
            // f.get(null) works only because mediaPlayer is static; a missing field turns into an
            // AssertionError.
            Field f = UpdateCountService.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
