/*
 * Covers LauncherActivity's start-up steps one at a time. It checks the runtime permission request
 * and the device and version values stored after it, and the order in which device ids are chosen.
 * It also checks the offline dialog with its retry and exit, the config and update values saved
 * from the server, the server's language package, and the changed-policy dialog with its links.
 * Most tests build the launcher with setup() and then wait on Device.dialog() or on the launcher
 * finishing; launchTo does the latter and checks which screen started.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alleFen.ui.activity.LoginActivity;
import com.alleFen.ui.activity.MainActivity;
import com.alleFen.view.dialog.KownDialog;
import com.alleFen.view.dialog.PolicyDialog;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.service.DownLoadWebViewCacheIntentService;
import com.garretor.shopassistant.center.store.UserStore;
import com.zentetor.common.language.LanguageUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * online keeps the network present at start, so tests that go offline by setting null can
     * restore it.
     */
    private ConnectivityManager cm;
    private NetworkInfo online;

    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        online = cm.getActiveNetworkInfo();
    }

    @Test
    public void asksPermissionsThenStoresDeviceAndVersionAndMarksATicketFromTheMerchantApp() {
        // Denying first makes the launcher ask, and no device id is set until the answer arrives.
        shadowOf(Device.app()).denyPermissions(LauncherActivity.PERMISSION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Device.app(), LauncherActivity.class).putExtra("ticket", "sj-ticket")).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(LauncherActivity.PERMISSION, asked.requestedPermissions);
        assertNull(DYApp.deviceUuid);

        shadowOf(Device.app()).grantPermissions(LauncherActivity.PERMISSION);
        // A fresh int array is all zeros, and each zero is PERMISSION_GRANTED, matching the grant
        // made just before.
        launcher.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[5]);
        UserStore store = new UserStore(Device.app());
        // With no stored id and no other source, the device id falls back to the push registration
        // id, which is also stored.
        assertEquals(JPushInterface.getRegistrationID(Device.app()), DYApp.deviceUuid);
        assertEquals(DYApp.deviceUuid, store.getString("deviceIdString", null));
        assertEquals(1, store.getInt("versionCode", 0));
        assertEquals("1.0", store.getString("versionName", null));
        assertEquals(Build.MANUFACTURER, store.getString("brandName", null));
        assertEquals(Build.MODEL, store.getString("phoneModel", null));
        assertEquals(Build.BRAND.toLowerCase(), DYApp.sPhoneBrand);
        assertTrue(DYApp.screenWidth > 0 && DYApp.screenHeight > 0);
        assertTrue(DYApp.isFromSJ);
        assertEquals("sj-ticket", DYApp.ticket);
    }

    @Test
    public void leavingBeforeThePermissionsAreAnsweredCloses() {
        shadowOf(Device.app()).denyPermissions(LauncherActivity.PERMISSION);
        // Destroying while the permission request is open must not throw; completing is the whole
        // check.
        Robolectric.buildActivity(LauncherActivity.class).setup().destroy();
    }

    @Test
    public void leavingWhileTheWebCacheIsCheckedStartsNothing() throws Exception {
        // A stored md5 that differs from the server's makes the launcher show the policy dialog.
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "an older policy's md5");
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Device.waitUntil(() -> Device.dialog() instanceof PolicyDialog);
        Device.dialog().findViewById(R.id.dialog_ok).performClick(); // agreed: the web-cache check starts
        // The Volley queue is taken by reflection before destroy, so the test can wait out its
        // in-flight requests.
        RequestQueue queue = ReflectionHelpers.getField(launcher.get(), "mQueue");
        launcher.destroy();
        // Idles the main looper until Volley's mCurrentRequests set is empty, so any late
        // responses reach the destroyed launcher before checking what it started.
        while (!ReflectionHelpers.<Set<?>>getField(queue, "mCurrentRequests").isEmpty()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Drains every recorded service start; none may be the web-cache download service.
        for (Intent started; (started = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            assertNotEquals(new ComponentName(Device.app(), DownLoadWebViewCacheIntentService.class), started.getComponent());
        }
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void deviceIdIsTheStoredOneElseImeiMacAndroidIdElseThePushId() {
        // A stored non-null id wins outright.
        assertEquals("stored-id", deviceId("stored-id"));
        // A stored value of 020000000000 is passed over, so with no other source the push id is
        // used.
        assertEquals(JPushInterface.getRegistrationID(Device.app()), deviceId("020000000000"));

        shadowOf(Device.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each added source outranks the previous one: ANDROID_ID first, then the Wi-Fi MAC, where
        // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF, then the IMEI.
        Settings.Secure.putString(Device.app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals("a1b2c3d4e5f60718", deviceId(null));
        WifiInfo wifi = ((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        shadowOf(wifi).setMacAddress("AA:BB:CC:DD:EE:FF");
        // The edited WifiInfo is set back on the shadow manager so getConnectionInfo returns it.
        shadowOf((WifiManager) Device.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("AABBCCDDEEFF", deviceId(null));
        shadowOf((TelephonyManager) Device.app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        assertEquals("861234567890123", deviceId(null));
    }

    /**
     * Writes and commits the stored id before launching, since the launcher reads it on start;
     * returns the id the launcher chose.
     */
    private static String deviceId(String stored) {
        UserStore store = new UserStore(Device.app());
        store.putString("deviceIdString", stored);
        store.commit();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        return DYApp.deviceUuid;
    }

    @Test
    public void offlineShowsCheckNetworkAndRetryGoesOnWhereItStopped() {
        // With no active network, the launcher's first screen is the check-network dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Dialog check = Device.dialog();
        assertTrue(Device.texts(check.getWindow().getDecorView()).containsAll(List.of("Check Network", "Retry", "Exit")));

        shadowOf(cm).setActiveNetworkInfo(online);
        check.findViewById(R.id.dialog_ok).performClick();
        // Retry resumes at the policy step; going offline again makes agreeing reopen the same
        // check dialog, and the next retry goes on to login.
        Device.waitUntil(() -> Device.dialog() instanceof PolicyDialog);
        shadowOf(cm).setActiveNetworkInfo(null);
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(check.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        check.findViewById(R.id.dialog_ok).performClick();
        Device.follow(LoginActivity.class);
    }

    @Test
    public void offlineExitFinishes() {
        shadowOf(cm).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Exit is the dialog's cancel button and finishes the launcher.
        Device.dialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void configIsStoredAndUpdateDetailsOnlyForANewerVersion() {
        SPUtils config = SPUtils.getInstance("config");
        // With this md5 stored, the launch reaches login without the policy dialog.
        config.put("privacy_policy_md5Local", "3b0e9f2c7d41a6e58c1f0b2d9a7e4c61");
        launchTo(LoginActivity.class);
        String base = Device.server.base();
        assertEquals(base + "/pages/privacy.html", config.getString("privacy_policy_url"));
        assertEquals(base + "/pages/agreement.html", config.getString("register_agreement_url"));
        assertEquals("¥", config.getString("Currency_symbol"));
        assertEquals(base + "/captcha", config.getString("code_captcha_url"));
        assertEquals("400-800-0001 400-800-0002", config.getString("phone_site"));
        assertEquals(base + "/pages/white.html#xiaomi", config.getString("xiaomi"));
        // With no newer version served, android_vcode is stored empty and no update is flagged.
        assertEquals("", config.getString("android_vcode"));
        assertFalse(DYApp.sIsNeedUpdateVersion);

        // The server now offers version code 2 and a ticket in its config, so this launch stores
        // the ticket and update fields and opens main.
        Device.server.setLatestVersion("2", "1.1", "修复问题", true);
        Device.server.setConfig("storestaff_ios_must_upgrade", false);
        Device.server.setConfig("is_packapp", true);
        String ticket = Device.server.openSession("staff01");
        Device.server.setConfig("ticket", ticket);
        launchTo(MainActivity.class);
        assertEquals(ticket, SPUtils.getInstance("users").getString("ticket"));
        assertEquals("2", config.getString("android_vcode"));
        assertEquals("1.1", config.getString("android_version"));
        assertEquals("修复问题", config.getString("android_vdes"));
        assertEquals(base + "/files/app.apk", config.getString("android_url"));
        assertTrue(DYApp.sIsNeedUpdateVersion);
        assertTrue(DYApp.isMustUpdateApp);
        assertTrue(new UserStore(Device.app()).getBoolean("is_packapp", false));
    }

    static void launchTo(Class<?> screen) {
        // Waits until the launcher finishes, then checks and consumes the next started activity.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Device.waitUntil(launcher::isFinishing);
        assertEquals(screen.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languagePackageFromTheServerTranslatesAndMissingKeysAreReported() {
        Device.server.setLanguage("english");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // The package arrives asynchronously; getForeign returns the translation once it is
        // loaded.
        Device.waitUntil(() -> DYApp.getForeign("登录").equals("Log in"));
        Device.dialog().findViewById(R.id.dialog_ok).performClick();
        LoginActivity login = Device.follow(LoginActivity.class);
        assertEquals("Log in", text(login.findViewById(R.id.btn_login)));
        assertEquals("Welcome to the staff center", text(login.findViewById(R.id.tv_welcome)));

        // Text missing from the package stays untranslated, and its key is reported to the server.
        login.findViewById(R.id.tv_other_login).performClick();
        assertEquals("手机号", text(login.findViewById(R.id.tv_current_login)));
        Device.waitUntil(() -> Device.server.reportedKeys().contains("手机号"));
    }

    @Test
    public void aChangedPolicyShowsItsLinksAndDisagreeShowsKownDialog() {
        SPUtils.getInstance("config").put("privacy_policy_md5Local", "an older policy's md5");
        // Putting the link titles in LanguageUtil.languagePackage makes the policy dialog show
        // them translated.
        LanguageUtil.languagePackage.put("《用户使用协议》", "《Terms of Use》");
        LanguageUtil.languagePackage.put("《隐私政策》", "《Privacy Policy》");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Device.waitUntil(() -> Device.dialog() instanceof PolicyDialog);
        Dialog policy = Device.dialog();
        assertTrue(Device.texts(policy.getWindow().getDecorView()).containsAll(List.of("温馨提示", "同意", "不同意")));
        TextView links = policy.findViewById(R.id.dialog_description5);
        Spanned text = (Spanned) links.getText();
        Set<String> words = new HashSet<>();
        // Collects each clickable span's text and clicks it; each click must start
        // SonWebViewActivityA with its page url.
        for (ClickableSpan link : text.getSpans(0, links.length(), ClickableSpan.class)) {
            words.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(links);
        }
        assertEquals(Set.of("《Terms of Use》", "《Privacy Policy》"), words);
        Set<String> opened = new HashSet<>();
        for (Intent web; (web = shadowOf(Device.app()).getNextStartedActivity()) != null; ) {
            assertEquals(SonWebViewActivityA.class.getName(), web.getComponent().getClassName());
            opened.add(web.getStringExtra("url"));
        }
        String pages = Device.server.base() + "/pages/";
        assertEquals(Set.of(pages + "agreement.html", pages + "privacy.html"), opened);

        // Disagreeing shows a KownDialog with a warning and leaves the launcher running.
        policy.findViewById(R.id.dialog_cancel).performClick();
        Dialog kown = Device.dialog();
        assertTrue(kown instanceof KownDialog && kown.isShowing());
        assertTrue(Device.texts(kown.getWindow().getDecorView()).contains("若不同意协议则无法使用本软件！"));
        assertFalse(launcher.isFinishing());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
