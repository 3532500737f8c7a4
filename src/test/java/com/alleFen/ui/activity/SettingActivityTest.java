/*
 * Exercises the settings screen opened from Main's settings tile with a stored ticket for staff01.
 * It covers the notice status, the volume slider, the contact and cancel-account prompts, the
 * update download, logout and language switching. openSetting is also used by the password test
 * and leaves the Main it followed in the static main field, which tile and the tests use later.
 * Views are found by their text, and server-driven changes are awaited with Device.waitUntil.
 */
package com.alleFen.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alleFen.service.PollingService;
import com.alleFen.view.dialog.UpdateDialog;
import com.blankj.utilcode.util.SPUtils;
import com.contrarywind.view.WheelView;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.zentetor.common.language.LanguageUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Static so the static helpers can reach it, and set again by every openSetting.
     */
    static MainActivity main;

    @Rule
    public final Device device = new Device();

    /** Launch with a stored ticket, then Main's setting tile. */
    static SettingActivity openSetting() {
        // The same stored privacy key and ticket as MainScreen.login, so the launcher goes on to
        // Main.
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "3b0e9f2c7d41a6e58c1f0b2d9a7e4c61");
        SPUtils.getInstance("users").put("ticket", Device.server.openSession("staff01"));
        Robolectric.buildActivity(LauncherActivity.class).setup();
        main = Device.follow(MainActivity.class);
        tile("设置").performClick();
        return Device.follow(SettingActivity.class);
    }

    /**
     * Waits because the menu list fills in later. If several children match, the last one wins.
     */
    private static View tile(String name) {
        ViewGroup tiles = main.findViewById(R.id.rv_menu);
        View[] found = new View[1];
        Device.waitUntil(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++)
                if (Device.texts(tiles.getChildAt(i)).contains(name)) found[0] = tiles.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens the status dialog and clicks the entry whose text equals status.
     */
    private static void pick(SettingActivity setting, String status) {
        setting.findViewById(R.id.rl_new_order).performClick();
        click(Device.dialog().getWindow().getDecorView(), status);
    }

    /**
     * Depth-first search that clicks the first TextView with exactly this text. Returns false if
     * none matches.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void noticeStatusTogglesOnTheServerOnlyWhenChangedAndMainShowsTheRestingBanner() {
        SettingActivity setting = openSetting();
        // The starting status is 开工, so picking it again is the unchanged case.
        assertEquals("开工", text(setting, R.id.tv_status));
        pick(setting, "开工");
        pick(setting, "休息");
        Device.waitUntil(() -> text(setting, R.id.tv_status).equals("休息"));
        // is_notice becomes 1 on the server and in the preferences after the single real change.
        assertEquals("1", String.valueOf(Device.server.account("staff01").get("is_notice")));
        assertEquals(1, SPUtils.getInstance("users").getInt("is_notice"));

        // Finishing setting and resuming Main makes Main show the resting banner from the stored
        // status.
        setting.finish();
        main.onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_accept_exception).getVisibility());
    }

    @Test
    public void theSliderSetsTheMusicVolumeAndFollowsMusicVolumeChangesOnly() {
        SettingActivity setting = openSetting();
        AudioManager audio = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        SeekBar voice = setting.findViewById(R.id.sb_voice);
        // The slider's range is the music stream's range, and moving it writes that stream's
        // volume.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), voice.getMax());
        voice.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The volume is changed behind the slider's back. A ring-stream change must not move the
        // slider, and a music-stream change syncs it to 10.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        volumeChanged(AudioManager.STREAM_RING);
        assertEquals(3, voice.getProgress());
        volumeChanged(AudioManager.STREAM_MUSIC);
        assertEquals(10, voice.getProgress());
    }

    private static void volumeChanged(int stream) {
        Device.app().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        Device.waitUntil(() -> true);
    }

    @Test
    public void customerServiceAndCancelAccountOfferTheSitePhone() {
        SettingActivity setting = openSetting();
        assertEquals("400-800-0001", text(setting, R.id.tv_customer_phone));
        setting.findViewById(R.id.rl_contract_customer).performClick();
        PopupWindow kefu = shadowOf(Device.app()).getLatestPopupWindow();
        assertTrue(Device.texts(kefu.getContentView()).contains("请选择联系方式"));
        ((ViewGroup) kefu.getContentView().findViewById(R.id.ll_phone)).getChildAt(1).performClick();
        Intent call = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:400-800-0002", call.getDataString());
        assertFalse(kefu.isShowing());

        // Confirming the dialog opens a second popup. Cancelling that closes it without starting
        // any screen.
        setting.findViewById(R.id.rl_cancel_account).performClick();
        Dialog ask = Device.dialog();
        assertTrue(Device.texts(ask.getWindow().getDecorView()).contains("如要注销账号，请联系平台管理员进行操作哦~"));
        ask.findViewById(R.id.dialog_ok).performClick();
        PopupWindow again = shadowOf(Device.app()).getLatestPopupWindow();
        assertTrue(again.isShowing());
        again.getContentView().findViewById(R.id.tv_cancel).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndDownloadsIt() {
        // The server reports version code 2, name 1.1, above the app's v1.0, so the update dialog
        // is offered.
        Device.server.setLatestVersion("2", "1.1", "修复问题", false);
        SettingActivity setting = openSetting();
        assertEquals("v1.0", text(setting, R.id.tv_current_version));
        setting.findViewById(R.id.rl_version).performClick();
        Dialog update = Device.dialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());
        update.findViewById(R.id.btn_update).performClick();
        // The download lands at this path on external storage.
        File apk = new File(Environment.getExternalStorageDirectory(),
                "com.garretor.shopassistant.center/com.garretor.shopassistant.center.apk");
        Device.waitUntil(() -> "2 1.1".equals(apkVersion(apk)));
    }

    private static String apkVersion(File apk) {
        // Returns null while the file is missing or not yet a readable zip, so the wait keeps
        // trying.
        try (ZipFile zip = new ZipFile(apk)) {
            return new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void logoutEndsTheTicketClearsTheUserAndStartsAgainAtLogin() {
        SettingActivity setting = openSetting();
        // Logout needs the confirm dialog. Afterwards the server's tickets, the stored ticket and
        // DYApp.ticket are empty, both screens are finishing, PollingService is stopped, and the
        // app goes through the launcher to the login screen.
        setting.findViewById(R.id.btn_logout).performClick();
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        Device.follow(LauncherActivity.class);
        assertTrue(Device.server.tickets("staff01").isEmpty());
        assertEquals("", SPUtils.getInstance("users").getString("ticket"));
        assertEquals("", DYApp.ticket);
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertEquals(PollingService.class.getName(), shadowOf(Device.app()).getNextStoppedService().getComponent().getClassName());
        Device.follow(LoginActivity.class);
    }

    @Test
    public void aChosenLanguageIsKeptFetchedAndRetranslatesSettingAndMainsTiles() {
        SettingActivity setting = openSetting();
        assertEquals("简体中文", text(setting, R.id.tv_language));
        // Moving the wheel one step picks English. The wait ends once the fetched translation
        // shows on the status.
        chooseLanguage(setting, true);
        Device.waitUntil(() -> text(setting, R.id.tv_status).equals("Working"));
        assertEquals("English", text(setting, R.id.tv_language));
        assertEquals("english", DYApp.util.getLanguageTag());
        assertTrue(Device.texts(setting.getWindow().getDecorView()).contains("Settings"));
        // Finding the tile by its English label shows Main's tiles were retranslated.
        tile("Group orders");

        // the picker opens on the current language: confirming keeps it
        LanguageUtil.languagePackage = new HashMap<>();
        chooseLanguage(setting, false);
        Device.waitUntil(() -> "Working".equals(LanguageUtil.languagePackage.get("开工")));

        // the status picker lists the untranslated entries: the shown status sends nothing
        pick(setting, "开工");
        pick(setting, "休息");
        Device.waitUntil(() -> text(setting, R.id.tv_status).equals("Resting"));
        assertEquals("1", String.valueOf(Device.server.account("staff01").get("is_notice")));
    }

    @Test
    public void aStoredLanguageTheListLacksFallsBackToChinese() {
        // With languageConfig cleared and an unlisted key stored, the screen shows the Chinese
        // name.
        ReflectionHelpers.setStaticField(LanguageUtil.class, "languageConfig", null);
        DYApp.util.setSelectKey("french");
        assertEquals("简体中文", text(openSetting(), R.id.tv_language));
    }

    private static void chooseLanguage(SettingActivity setting, boolean next) {
        setting.findViewById(R.id.rl_modify_language).performClick();
        Dialog picker = Device.dialog();
        assertTrue(picker.isShowing());
        WheelView wheel = picker.findViewById(R.id.wheelView);
        // The wheel has to be laid out so the touch lands inside it.
        Device.waitUntil(() -> wheel.getHeight() > 0);
        // An ACTION_UP at the bottom edge taps below the centre, moving one entry. Without it the
        // current entry is confirmed.
        if (next) wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, wheel.getHeight() - 1, 0));
        picker.findViewById(R.id.tv_determine).performClick();
    }
}
