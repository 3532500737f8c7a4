package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alleFen.ui.activity.LoginActivity;
import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.UpDateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebMainActivityTest {
    private static final String REMOTE = "https://app.example/packapp/storestaff/index.html";
    private static final String DIR = "com.garretor.shopassistant.center/storestaff/";
    private String base;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        base = Device.server.base();
    }

    @After
    public void tearDown() {
        Device.settle();
    }

    static WebView web(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
    }

    /** The last page or javascript: answer the screen loaded, once the looper ran. */
    static String last(Activity a) {
        shadowOf(getMainLooper()).idle();
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    static Intent started() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(Device.app()).getNextStartedActivity();
    }

    /** The bridge object the page calls. */
    static WebMainActivity page(Activity a) {
        return (WebMainActivity) shadowOf(web(a)).getJavascriptInterface("pigcmspackapp");
    }

    private static WebMainActivity open() {
        return Robolectric.buildActivity(WebMainActivity.class).setup().get();
    }

    private static String created(Intent intent) {
        return last(Robolectric.buildActivity(WebMainActivity.class, intent).create().get());
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstPageIsTheUnpackedPackageWithStorageElseRemoteAndTheIntentUrlLoadsOverIt() throws Exception {
        Intent intent = new Intent(Device.app(), WebMainActivity.class);
        assertEquals(REMOTE, created(intent));
        File index = new File(Environment.getExternalStorageDirectory(), DIR + "index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes());
        assertEquals("file:///" + index, created(intent));
        assertEquals(base + "/pages/white.html", created(new Intent(intent).putExtra("url", base + "/pages/white.html")));
        shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(REMOTE, created(intent));
    }

    @Test
    public void offlinePageShowsAndRefreshReloadsTheFailedPageWithItsTitle() {
        WebMainActivity a = open();
        WebView w = web(a);
        String url = base + "/pages/agreement.html";
        network(-1, 0);
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        assertEquals(View.VISIBLE, a.findViewById(R.id.li_no_data).getVisibility());
        a.findViewById(R.id.btn_refresh).performClick();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI, 0);
        a.findViewById(R.id.btn_refresh).performClick();
        assertEquals(url, last(a));
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        assertEquals(View.GONE, a.findViewById(R.id.li_no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.re_bg).getVisibility());
        assertEquals(url, ((TextView) a.findViewById(R.id.title)).getText().toString()); // Robolectric's title is the URL
    }

    @Test
    public void backGoesBackInHistoryOrCallsThePagesAppbackmonitor() {
        WebMainActivity a = open();
        WebView w = web(a);
        shadowOf(w).pushEntryToHistory("p1");
        shadowOf(w).pushEntryToHistory("p2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("p1", w.getUrl());
        page(a).showSource("<head><script>function appbackmonitor(){history.back()}</script></head>");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:appbackmonitor()", last(a));
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertSame(page(a), shadowOf(w).getJavascriptInterface("lifepasslogin"));
    }

    @Test
    public void queriesAnswerFromTheDeviceState() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("人民广场");
        shadowOf(LocationClient.geocoder(Device.app())).setFromLocation(List.of(place));
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        assertEquals(Device.app().getSharedPreferences("jpush", 0).getString("registration_id", null), p.getJpushToken());
        assertEquals("", p.getUPushToken());
        p.get_home_url("home");
        assertEquals("javascript:home('" + REMOTE + "')", last(a));
        p.getlocation("loc");
        assertEquals("javascript:loc('人民广场','121.5','31.25')", last(a));

        network(ConnectivityManager.TYPE_WIFI, 0);
        p.getnetwork("net");
        assertEquals("javascript:net('wifi')", last(a));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        p.getnetwork("net");
        assertEquals("javascript:net('4g')", last(a));
        network(-1, 0);
        p.getnetwork("net");
        assertEquals("javascript:net('break')", last(a));

        p.judgeappexist("com.tencent.map", "has");
        assertEquals("javascript:has('0')", last(a));
        PackageInfo map = new PackageInfo();
        map.packageName = "com.tencent.map";
        shadowOf(Device.app().getPackageManager()).installPackage(map);
        p.judgeappexist("com.tencent.map", "has");
        assertEquals("javascript:has('1')", last(a));
    }

    @Test
    public void volumeIsReadAndSetOnTheMusicStream() {
        AudioManager am = (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(am).setStreamMaxVolume(15);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        p.getCurrentVolume("vol");
        assertEquals("javascript:vol('0.4')", last(a));
        p.addOneStepVolume();
        p.addOneStepVolume();
        p.decreaseOneStepVolume();
        last(a);
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        p.setVolume("0.8");
        last(a);
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        assertEquals("javascript:vol('0.8')", last(a));
    }

    @Test
    public void pageActsOnTheScreenAndStartsSmsDialerAndHome() throws Exception {
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        WebView w = web(a);
        started();
        p.sendsms("13800000001", "取货码 1234");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800000001 取货码 1234",
                sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:400-800-0001"));
        assertEquals("tel:4008000001", started().getDataString());
        p.returnToHomePage();
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        p.changecolor("#FF6600");
        p.setKeepScreenOn("1");
        p.closeStartupPage("");
        p.redirectwebview("{\"url\":\"" + base + "/pages/privacy.html\"}");
        assertEquals(base + "/pages/privacy.html", last(a));
        assertEquals(0xFFFF6600, ((ColorDrawable) a.findViewById(R.id.re_top).getBackground()).getColor());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue((a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.GONE, a.findViewById(R.id.re_bg).getVisibility());

        File cached = new File(a.getCacheDir(), "webviewCache/page.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        CookieManager.getInstance().setCookie(base, "sid=1");
        p.clearcache("cleared");
        assertEquals("javascript:cleared()", last(a));
        assertFalse(cached.getParentFile().exists());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(shadowOf(w).wasClearCacheCalled());
    }

    @Test
    public void pageDownloadsAndUnpacksThePackageThenGetsItsVersionAndBasePath() {
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        String version = "{\"complete\":\"ver\",\"pack_type\":\"storestaff\"}";
        p.html_version(version);
        assertEquals("javascript:ver('0','')", last(a));
        p.html_download("{\"url\":\"" + base + "/files/storestaff.zip\",\"pack_type\":\"storestaff\","
                + "\"complete\":\"done\",\"progress\":\"step\"}");
        Device.waitUntil(() -> last(a).equals("javascript:step('100')"));
        String path = "file:///" + Environment.getExternalStorageDirectory() + "/" + DIR;
        Device.waitUntil(() -> last(a).equals("javascript:done('" + path + "')"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), DIR + "index.html").exists());
        p.html_version(version);
        assertEquals("javascript:ver('1.0.0','" + path + "')", last(a));
    }

    @Test
    public void pageDownloadsAppsOpensBrowserAndAppsAndSavesPictures() throws Exception {
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        started();
        p.downLoadApp(base + "/files/app.apk", "商家中心");
        assertEquals("1 1.0", installed());

        p.openBrowser("https://www.example.com/");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/", browser.getAction() + " " + browser.getDataString());
        p.openapp("com.shop.merchant", "", "t-1");
        last(a);
        assertEquals("未找到商家中心程序！", ShadowToast.getTextOfLatestToast());
        ComponentName merchant = new ComponentName("com.shop.merchant", "com.shop.merchant.activity.LauncherActivity");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(merchant);
        p.openapp("com.shop.merchant", "", "t-1");
        Intent other = started();
        assertEquals(merchant, other.getComponent());
        assertEquals("t-1", other.getStringExtra("ticket"));

        p.savePicToMobile(base + "/files/icon.png", "saved");
        Device.waitUntil(() -> "javascript:saved('1')".equals(last(a)));
        assertEquals("image/jpeg", shadowOf(a.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("mime_type"));
    }

    /** Waits for the installer and reads version.txt in the package it is handed through the FileProvider. */
    private static String installed() throws Exception {
        Intent[] install = new Intent[1];
        Device.waitUntil(() -> {
            Intent next = shadowOf(Device.app()).getNextStartedActivity();
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install[0] = next;
            return install[0] != null;
        });
        assertEquals("com.garretor.shopassistant.center.provider", install[0].getData().getAuthority());
        try (ZipInputStream zip = new ZipInputStream(Device.app().getContentResolver().openInputStream(install[0].getData()))) {
            while (!zip.getNextEntry().getName().equals("version.txt")) ;
            return new String(zip.readAllBytes());
        }
    }

    @Test
    public void captchaPageFromLoginStoresTheTokenAndClosesAndTheAgreementMd5IsKept() {
        SPUtils.getInstance("config").put("code_captcha_url", base + "/captcha");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        login.findViewById(R.id.tv_get_code).performClick();
        WebMainActivity a = Device.follow(WebMainActivity.class);
        assertEquals(base + "/captcha", a.getIntent().getStringExtra("url"));

        WebMainActivity p = page(a);
        p.getAgreement("agreed");
        assertEquals("javascript:agreed('')", last(a));
        p.saveAgreement("9f86d081884c7d65");
        p.getAgreement("agreed");
        assertEquals("javascript:agreed('9f86d081884c7d65')", last(a));
        assertEquals("9f86d081884c7d65", Device.app().getSharedPreferences("users", 0).getString("md5", null));

        String token = Device.server.captchaToken();
        p.passCaptchaToken("{\"token\":\"" + token + "\"}");
        assertEquals(token, SPUtils.getInstance("config").getString("captcha_token"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdateAndItsDownloadGoesToTheInstaller() throws Exception {
        Device.server.setLatestVersion("9", "9.0", "修复若干问题", false);
        open();
        Device.waitUntil(() -> Device.dialog() instanceof UpDateDialog && Device.dialog().isShowing());
        UpDateDialog update = (UpDateDialog) Device.dialog();
        assertTrue(Device.texts(update.getWindow().getDecorView()).containsAll(List.of("最新版本：9.0", "修复若干问题")));
        update.findViewById(R.id.update_ok).performClick();
        assertEquals("9 9.0", installed());
        assertFalse(update.isShowing());
    }
}
