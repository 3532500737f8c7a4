/*
 * Robolectric tests drive the main screen through the MainScreen rule, which opens it logged in as
 * a given account against Device's fake server. The tests check what the user sees and which
 * activities or services start. Static helpers from MainScreen find tiles, popup views and started
 * intents. scan draws a QR code into a camera preview frame and hands the scanner's result back to
 * main. The tests cover home tiles and badges, what each tile opens, scanned codes, periodic
 * status checks with updates and ended tickets, new-order notices with sound, forced updates, the
 * default-password prompt, warning banners and double-back exit.
 */
package com.alleFen.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.activity.OpenErWeiMaActivity;
import com.garretor.shopassistant.center.service.DownLoadIntentService;
import com.garretor.shopassistant.center.util.FileUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.dcloud.feature.sdk.DCUniMPActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static com.alleFen.ui.activity.MainScreen.broadcast;
import static com.alleFen.ui.activity.MainScreen.shown;
import static com.alleFen.ui.activity.MainScreen.started;
import static com.alleFen.ui.activity.MainScreen.tile;
import static com.alleFen.ui.activity.MainScreen.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tiles that open web pages are checked through the url extra of the intent that starts this
     * activity.
     */
    private static final String WEB = "com.garretor.shopassistant.center.activity.SonWebViewActivityA";
    @Rule
    public final MainScreen phone = new MainScreen();

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /** A page of the store's web package, as the launcher unpacked it. */
    private static String page(String hash) {
        // Pages are hash routes inside the unpacked index.html, so page("group") ends in
        // index.html#/group.
        return "file://" + Device.app().getFilesDir() + "/com.garretor.shopassistant.center/storestaff/index.html#/" + hash;
    }

    @Test
    public void homeShowsStoreTilesAndBadges() {
        // A stored count of 2 shows as a badge, the "2" right after the group-order tile's label.
        SPUtils.getInstance("users").put("new_order_group", 2);
        MainActivity main = phone.open("staff01");
        assertEquals("城东店—王店员", text(main.getWindow().getDecorView(), R.id.tv_staff));
        assertEquals(Arrays.asList("扫一扫", "优惠买单"), Device.texts(main.findViewById(R.id.rv_top_menu)));
        assertEquals(Arrays.asList("团购订单", "2", "餐饮订单", "商家中心", "店铺小程序", "设置"),
                Device.texts(main.findViewById(R.id.rv_menu)));
        ImageView local = tile(main, R.id.rv_menu, "餐饮订单").findViewById(R.id.iv_icon);
        // This tile's icon loads asynchronously, so the test waits for its drawable.
        Device.waitUntil(() -> local.getDrawable() != null);

        // The first screen is removed from the rule's list and destroyed before the second account
        // opens its own.
        phone.screens.remove(phone.screens.size() - 1).destroy();
        MainActivity other = phone.open("staff02");
        assertEquals("李店员,您好！", text(other.getWindow().getDecorView(), R.id.tv_welcome));
        assertEquals(View.GONE, other.findViewById(R.id.rv_top_menu).getVisibility());
        // The second account's tiles arrive later, so the list is polled; it shows the same badge
        // because the count lives in the shared users preferences.
        Device.waitUntil(() -> Arrays.asList("扫一扫", "团购订单", "2", "餐饮订单", "设置", "连接蓝牙打印")
                .equals(Device.texts(other.findViewById(R.id.rv_menu))));
    }

    @Test
    public void tilesOpenPagesAppsMiniAppsAndSettings() throws Exception {
        MainActivity main = phone.open("staff01");
        tile(main, R.id.rv_menu, "团购订单").performClick();
        assertEquals(page("group"), started(WEB).getStringExtra("url"));

        tile(main, R.id.rv_menu, "商家中心").performClick();
        // With the app not installed, the tile offers a download; after OK an APK install intent
        // starts and the file at FileUtil.appFileName is non-empty.
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
        assertTrue(new File(FileUtil.appFileName).length() > 0);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.shop.merchant";
        ActivityInfo launcher = new ActivityInfo();
        launcher.packageName = app.packageName;
        launcher.name = "com.shop.merchant.activity.LauncherActivity";
        app.activities = new ActivityInfo[]{launcher};
        // Registering a package with this launcher activity makes the same tile start it directly,
        // passing the session ticket.
        shadowOf(Device.app().getPackageManager()).installPackage(app);
        tile(main, R.id.rv_menu, "商家中心").performClick();
        assertEquals(phone.ticket, started(launcher.name).getStringExtra("ticket"));

        tile(main, R.id.rv_menu, "店铺小程序").performClick();
        // With no mini-app package on disk, the tile fails with a toast.
        Device.waitUntil(() -> "资源释放失败".equals(ShadowToast.getTextOfLatestToast()));
        File wgt = new File(Device.app().getFilesDir(), "com.garretor.shopassistant.center/storestaff/wgt/__UNI__STAFF01.wgt");
        wgt.getParentFile().mkdirs();
        // A zip with a single index.html at the expected wgt path is enough for the next tap to
        // start the mini-app host.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(wgt))) {
            z.putNextEntry(new ZipEntry("index.html"));
        }
        tile(main, R.id.rv_menu, "店铺小程序").performClick();
        Intent mini = started(DCUniMPActivity.class.getName());
        assertEquals("pages/index/index", mini.getStringExtra("path"));
        // The arguments value is itself a JSON string holding store_id, hence the doubled
        // escaping.
        assertEquals("{\"arguments\":\"{\\\"store_id\\\":1}\"}", mini.getStringExtra("arguments"));
        Activity host = Robolectric.buildActivity(DCUniMPActivity.class, mini).setup().get();
        // Clicking the view tagged homePage in the mini-app host must finish it.
        host.getWindow().getDecorView().findViewWithTag("homePage").performClick();
        assertTrue(host.isFinishing());

        tile(main, R.id.rv_menu, "设置").performClick();
        started(SettingActivity.class.getName());
    }

    /** The camera sees the code; what the scanner returns goes back to Main. */
    private static void scan(MainActivity main, String code, Intent open) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        // The buffer is sized as a 4:2:0 preview frame: 640×480 luminance bytes, then half as many
        // chroma bytes, which stay zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < 640 * 480; i++) {
            // The 300×300 code sits centred, with its corner at (170, 90); for example, i = 90×640
            // + 170 = 57770 gives x = 0, y = 0, its top-left module, and dark modules write 0
            // while every other pixel writes 255.
            int x = i % 640 - 170, y = i / 640 - 90;
            frame[i] = (byte) (x >= 0 && y >= 0 && x < 300 && y < 300 && qr.get(x, y) ? 0 : 255);
        }
        OpenErWeiMaActivity scanner = Robolectric.buildActivity(OpenErWeiMaActivity.class, open).setup().get();
        // The frame is fed straight to the preview callback of the scanner's private camera field,
        // as a camera would deliver it.
        shadowOf(ReflectionHelpers.<Camera>getField(scanner, "camera")).invokePreviewCallback(frame);
        // The scanner reports success with result code 100, and main receives that same code with
        // the scanner's result intent.
        assertEquals(100, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(open, 100, shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedCodeOpensWhatTheServerSays() throws Exception {
        MainActivity main = phone.open("staff01");
        tile(main, R.id.rv_top_menu, "扫一扫").performClick();
        // The first tap only asks for the camera; granting it and answering with request code 979
        // lets main start the scanner.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(979, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        scan(main, "STAFF-GROUP-101", started(OpenErWeiMaActivity.class.getName()));
        assertEquals(page("group"), started(WEB).getStringExtra("url"));
    }

    @Test
    public void scannedCodeTheServerDoesNotKnowShowsItsMessage() throws Exception {
        MainActivity main = phone.open("staff01");
        // Permission is granted beforehand here, so the tap starts the scanner directly.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        tile(main, R.id.rv_top_menu, "扫一扫").performClick();
        scan(main, "UNKNOWN-CODE-9", shadowOf(Device.app()).getNextStartedActivity());
        Device.waitUntil(() -> "无法识别该二维码".equals(ShadowToast.getTextOfLatestToast()));
        // A code the server does not recognise opens nothing, only a toast.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void sessionChecksShowUpdatesAndLogOutAnEndedTicket() {
        MainActivity main = phone.open("staff01");
        // The polling service runs in the foreground, so it must have posted a notification.
        assertNotNull(shadowOf(phone.startPolling()).getLastForegroundNotification());
        Device.server.setLatestVersion("2", "2.0", "新版本", false);
        // Each com.check.status broadcast runs one status check, and a newer version shows the
        // update banner.
        broadcast("com.check.status");
        Device.waitUntil(() -> main.findViewById(R.id.rl_update_exception).getVisibility() == View.VISIBLE);

        Device.server.endTicket(phone.ticket);
        broadcast("com.check.status");
        // Once the ticket has ended on the server, the next check shows a logout popup.
        View popup = waitShown(R.id.btn_logout).getRootView();
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(popup.isAttachedToWindow()); // BACK leaves the popup up
        popup.findViewById(R.id.btn_logout).performClick();
        // Logging out returns to the launcher, clears the stored ticket and stops the polling
        // service.
        started(LauncherActivity.class.getName());
        assertEquals("", SPUtils.getInstance("users").getString("ticket"));
        assertEquals(phone.polling.get().getClass().getName(),
                shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
    }

    /** Runs the voice service the notice started until its sound plays. */
    public static void playVoice() {
        Intent voice;
        do {
            voice = shadowOf(Device.app()).getNextStartedService();
        } while (!voice.getComponent().getClassName().equals(DownLoadIntentService.class.getName()));
        // The service is created and started by hand with start id 1, since Robolectric does not
        // run started services by itself.
        Robolectric.buildService(DownLoadIntentService.class, voice).create().startCommand(0, 1);
        Device.waitUntil(() -> {
            // Each poll advances the main looper 200 ms and then reads the static mediaPlayer,
            // until it exists and is playing.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            MediaPlayer player = ReflectionHelpers.getStaticField(DownLoadIntentService.class, "mediaPlayer");
            return player != null && player.isPlaying();
        });
    }

    @Test
    public void newOrderPopsUpWithSoundAndBadge() {
        // Every media source gets a 3000 ms length and no preparation delay, so the player can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity main = phone.open("staff01");
        phone.startPolling();
        Device.server.addOrder("group", 1);
        assertEquals("团购订单1笔", text(waitShown(R.id.tv_new_order_s_title), R.id.tv_new_order_s_title));
        assertEquals("您有新的订单", text(shown(R.id.tv_new_order_title), R.id.tv_new_order_title));
        assertTrue(Device.texts(tile(main, R.id.rv_menu, "团购订单")).contains("1"));
        // One new group order shows the counted title and the tile badge, and stores 1 under
        // new_order_group.
        assertEquals(1, SPUtils.getInstance("users").getInt("new_order_group"));
        File mp3 = new File(Environment.getExternalStorageDirectory(), "update/new_order.mp3");
        playVoice();
        // The voice is saved to update/new_order.mp3 on external storage, and it must be 417 × 20
        // = 8340 bytes long.
        assertEquals(417 * 20, mp3.length());

        shown(R.id.btn_close).performClick();
        shadowOf(getMainLooper()).idle();
        // Closing the popup releases the sound, which leaves the static mediaPlayer null, and
        // removes the popup.
        assertNull(ReflectionHelpers.getStaticField(DownLoadIntentService.class, "mediaPlayer"));
        assertNull(shown(R.id.btn_close));

        mp3.setLastModified(1000);
        Device.server.addOrder("group", 1);
        waitShown(R.id.btn_see);
        playVoice();
        // The modification time of 1000 stays the same after the second order, so the existing
        // file is reused and not fetched again.
        assertEquals(1000, mp3.lastModified());
        shown(R.id.btn_see).performClick();
        assertEquals(page("group"), started(WEB).getStringExtra("url"));
    }

    @Test
    public void newerVersionDownloadsAndInstallsAndAForcedOneCannotBeCancelled() {
        // The last argument, false, marks the update as optional, so the popup offers cancel;
        // later a forced version must hide it.
        Device.server.setLatestVersion("2", "2.0", "修复问题<br />\r\n优化体验", false);
        MainActivity main = phone.open("staff01");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_update_exception).getVisibility());
        assertNotNull(shown(R.id.btn_cancel));
        shown(R.id.btn_update).performClick();
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK reaches the installer as a content URI with this fixed authority, not as a file
        // path.
        assertEquals("com.pigcms.sendman.provider", install.getData().getAuthority());

        Device.server.setLatestVersion("3", "3.0", "必须升级", true);
        broadcast("com.check.status");
        waitShown(R.id.btn_update);
        // A forced version found by the next check shows the popup without a cancel button.
        assertNull(shown(R.id.btn_cancel));
    }

    @Test
    public void defaultPasswordIsChangedFromThePrompt() {
        // update_password makes opening main prompt the user to replace the current password.
        Device.server.account("staff01").put("update_password", true);
        phone.open("staff01");
        ((EditText) waitShown(R.id.et_new_password)).setText("abc12345");
        ((EditText) shown(R.id.et_password_copy)).setText("abc12345");
        shown(R.id.btn_confirm).performClick();
        Device.waitUntil(() -> shown(R.id.btn_confirm) == null);
        // Confirming two matching entries saves the password on the server and closes the prompt.
        assertEquals("abc12345", Device.server.account("staff01").get("password"));
    }

    @Test
    public void bannersPermissionDialogAndDoubleBackExit() {
        Device.server.account("staff01").put("is_notice", 1);
        ShadowBuild.setBrand("Xiaomi");
        shadowOf(Device.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The notice flag, the brand, the disabled notifications and volume level 1 each set up a
        // banner or dialog that is checked below.
        MainScreen.volume(1);
        MainActivity main = phone.open("staff01");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_accept_exception).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_setting_exception).getVisibility());
        GradientDrawable round = (GradientDrawable) shown(R.id.cr_white_list).getBackground();
        // The radius is 14 dp in pixels, so it is 28 px at density 2.
        assertEquals(14 * main.getResources().getDisplayMetrics().density, round.getCornerRadius(), 0.01);
        shown(R.id.cr_white_list).performClick();
        // The white-list guide URL ends in a hash chosen from the configured brand.
        assertEquals(Device.server.base() + "/pages/white.html#xiaomi", started(WEB).getStringExtra("url"));
        shown(R.id.cr_notice).performClick();
        // The notice button opens this package's app-details settings.
        assertEquals(main.getPackageName(), started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getData().getSchemeSpecificPart());
        main.findViewById(R.id.rl_setting_exception).performClick();
        shown(R.id.cr_voice).performClick();
        started(SettingActivity.class.getName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first BACK is consumed and only shows a toast asking for a second press.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("连续按两次退出程序...", ShadowToast.getTextOfLatestToast());
        // This manager allows everything but exit, so the exit on the second BACK becomes a
        // catchable SecurityException; finally removes it so the JVM can exit normally later.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, () -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        } finally {
            System.setSecurityManager(null);
        }
    }
}
