/*
 * Tests the main web screen and the pigcmspackapp bridge that its pages call. Each bridge call is
 * made directly on the object returned by page, and most answers come back as a javascript: url.
 * last idles the main looper and reads the WebView's last loaded url, and started drains the next
 * started activity intent. Between them, each test checks device state such as network, volume,
 * location, permissions, files, intents, dialogs and media players. Several helpers are static and
 * public or package-level because SonWebViewActivityATest reuses them for the child screen, whose
 * bridge has the same methods.
 */
package com.garretor.shopassistant.center.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alleFen.ui.activity.LoginActivity;
import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.SPUtils;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.CustomProgressDialog;
import com.garretor.shopassistant.center.dialog.UpDateDialog;
import com.garretor.shopassistant.center.service.DownLoadIntentService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.dcloud.feature.sdk.DCUniMPActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static android.os.Looper.getMainLooper;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebMainActivityTest {
    /**
     * The same point the map tests use, so their conversion checks apply here.
     */
    private static final double LAT = WebOpenMapActivityTest.LAT, LNG = WebOpenMapActivityTest.LNG;
    /**
     * The address the screen loads when no unpacked package can be used.
     */
    private static final String REMOTE = "https://app.example/packapp/storestaff/index.html";
    /**
     * Path under the app's files directory where the web package is unpacked.
     */
    private static final String DIR = "com.garretor.shopassistant.center/storestaff/";
    /**
     * The address of the server that Device runs, read fresh before each test.
     */
    private String base;

    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        base = Device.server.base();
    }

    static WebView web(Activity a) {
        // The screen adds its WebView as the first child of container.
        return (WebView) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
    }

    /** The last page or javascript: answer the screen loaded, once the looper ran. */
    public static String last(Activity a) {
        // Idling first runs any load that the screen posted to the main looper.
        shadowOf(getMainLooper()).idle();
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    static Intent started() {
        // Idling first makes sure activities started from posted work are already recorded.
        shadowOf(getMainLooper()).idle();
        return Device.declared(shadowOf(Device.app()).getNextStartedActivity());
    }

    /** Taps a map app's row in the map chooser the screen shows. */
    static void chooseMap(Activity a, String name) {
        // The chooser may live in its own window, so every view attached through the activity's
        // window manager is searched.
        for (View shown : ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews()) {
            ViewGroup rows = shown.findViewById(R.id.li_choosemap);
            // rows is null for windows without a chooser list, which ends the inner loop at once.
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                // Clicks every row whose texts include the name, not only the first.
                if (Device.texts(rows.getChildAt(i)).contains(name)) rows.getChildAt(i).performClick();
            }
        }
    }

    /** The bridge object the page calls. */
    public static WebMainActivity page(Activity a) {
        return (WebMainActivity) shadowOf(web(a)).getJavascriptInterface("pigcmspackapp");
    }

    private static WebMainActivity open() {
        return Robolectric.buildActivity(WebMainActivity.class).setup().get();
    }

    private static String created(Intent intent) {
        // Only created, because the screen's first load happens in onCreate and is read before any
        // resume.
        return last(Robolectric.buildActivity(WebMainActivity.class, intent).create().get());
    }

    private static void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type means no active network; otherwise a connected network of the given type
        // and subtype.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstPageIsTheUnpackedPackageWithStorageElseRemoteAndTheIntentUrlLoadsOverIt() throws Exception {
        Intent intent = new Intent(Device.app(), WebMainActivity.class);
        // With no package unpacked the screen falls back to REMOTE.
        assertEquals(REMOTE, created(intent));
        File index = new File(Device.app().getFilesDir(), DIR + "index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "<html></html>".getBytes());
        assertEquals("file:///" + index, created(intent));
        // A url extra is loaded instead of both.
        assertEquals(base + "/pages/white.html", created(new Intent(intent).putExtra("url", base + "/pages/white.html")));
        shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Without the write-storage permission the remote page is used even though the file is
        // there.
        assertEquals(REMOTE, created(intent));
    }

    @Test
    public void offlinePageShowsAndRefreshReloadsTheFailedPageWithItsTitle() {
        WebMainActivity a = open();
        WebView w = web(a);
        String url = base + "/pages/agreement.html";
        // With no network, the app's own link is still taken over, and the offline view is shown
        // instead of loading it.
        network(-1, 0);
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        assertEquals(View.VISIBLE, a.findViewById(R.id.li_no_data).getVisibility());
        a.findViewById(R.id.btn_refresh).performClick();
        // Refreshing while still offline only shows the "网络未连接" toast.
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());

        network(ConnectivityManager.TYPE_WIFI, 0);
        a.findViewById(R.id.btn_refresh).performClick();
        // Back online, refresh reloads the url that had failed.
        assertEquals(url, last(a));
        // The client's start and finish callbacks are called directly because Robolectric's
        // WebView does not fire them.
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
        // Two history entries, so going back lands on p1.
        shadowOf(w).pushEntryToHistory("p1");
        shadowOf(w).pushEntryToHistory("p2");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("p1", w.getUrl());
        // showSource hands the screen the page's head; because it defines appbackmonitor, back now
        // calls that function instead of going back itself.
        page(a).showSource("<head><script>function appbackmonitor(){history.back()}</script></head>");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("javascript:appbackmonitor()", last(a));
        // goBack ran only once, for the first key press.
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        // The same bridge object is also registered under lifepasslogin.
        assertSame(page(a), shadowOf(w).getJavascriptInterface("lifepasslogin"));
    }

    @Test
    public void queriesAnswerFromTheDeviceState() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The last GPS fix is at 31.25, 121.5, and the geocoder below names it.
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.CHINA);
        place.setFeatureName("人民广场");
        shadowOf(LocationClient.geocoder(Device.app())).setFromLocation(List.of(place));
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        // The JPush token is read from the "jpush" preferences' registration_id, so both sides
        // agree even when it is null.
        assertEquals(Device.app().getSharedPreferences("jpush", 0).getString("registration_id", null), p.getJpushToken());
        assertEquals("", p.getUPushToken());
        p.get_home_url("home");
        assertEquals("javascript:home('" + REMOTE + "')", last(a));
        p.getlocation("loc");
        // The callback gets the place name, then longitude, then latitude, as strings.
        assertEquals("javascript:loc('人民广场','121.5','31.25')", last(a));

        network(ConnectivityManager.TYPE_WIFI, 0);
        p.getnetwork("net");
        assertEquals("javascript:net('wifi')", last(a));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        p.getnetwork("net");
        // A mobile network with LTE subtype is reported as '4g'.
        assertEquals("javascript:net('4g')", last(a));
        network(-1, 0);
        p.getnetwork("net");
        // With no active network the answer is 'break'.
        assertEquals("javascript:net('break')", last(a));

        p.judgeappexist("com.tencent.map", "has");
        // '0' before the package is installed and '1' after.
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
        // The music stream runs 0..15 and starts at 6.
        shadowOf(am).setStreamMaxVolume(15);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        p.getCurrentVolume("vol");
        // Volume is reported as a fraction of the maximum: 6 / 15 = 0.4.
        assertEquals("javascript:vol('0.4')", last(a));
        p.addOneStepVolume();
        p.addOneStepVolume();
        p.decreaseOneStepVolume();
        last(a);
        // Two steps up and one down: 6 + 1 + 1 − 1 = 7.
        assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        p.setVolume("0.8");
        last(a);
        // setVolume scales by the maximum: 0.8 × 15 = 12.
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        // The volume-changed broadcast makes the screen answer again through the callback named in
        // getCurrentVolume: 12 / 15 = 0.8.
        assertEquals("javascript:vol('0.8')", last(a));
    }

    @Test
    public void pageActsOnTheScreenAndStartsSmsDialerAndHome() throws Exception {
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        WebView w = web(a);
        // Drops the intents started during setup, so the next started() is the SMS intent.
        started();
        p.sendsms("13800000001", "取货码 1234");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800000001 取货码 1234",
                sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "tel:400-800-0001"));
        // The dashes are removed from the dialled number.
        assertEquals("tel:4008000001", started().getDataString());
        p.returnToHomePage();
        // returnToHomePage starts the launcher's home screen, not one of the app's own.
        assertTrue(started().hasCategory(Intent.CATEGORY_HOME));

        p.changecolor("#FF6600");
        p.setKeepScreenOn("1");
        p.closeStartupPage("");
        p.redirectwebview("{\"url\":\"" + base + "/pages/privacy.html\"}");
        assertEquals(base + "/pages/privacy.html", last(a));
        // changecolor paints the top bar; #FF6600 comes back as opaque 0xFFFF6600.
        assertEquals(0xFFFF6600, ((ColorDrawable) a.findViewById(R.id.re_top).getBackground()).getColor());
        // setKeepScreenOn("1") both holds a wake lock and sets the window's keep-screen-on flag.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue((a.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
        // closeStartupPage hides the startup cover re_bg.
        assertEquals(View.GONE, a.findViewById(R.id.re_bg).getVisibility());

        // A file in the WebView cache directory shows whether clearcache deletes that directory.
        File cached = new File(a.getCacheDir(), "webviewCache/page.js");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        CookieManager.getInstance().setCookie(base, "sid=1");
        p.clearcache("cleared");
        // clearcache calls back only after deleting the cache directory, removing cookies and
        // clearing the WebView's cache.
        assertEquals("javascript:cleared()", last(a));
        assertFalse(cached.getParentFile().exists());
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(shadowOf(w).wasClearCacheCalled());
    }

    @Test
    public void linksToOtherSitesOpenOutsideWhileTheAppsOwnPagesLoadInTheScreen() {
        WebMainActivity a = open();
        WebView w = web(a);
        // Clears the setup intents before counting browser intents.
        started();
        String own = base + "/pages/privacy.html", other = "https://www.example.com/news";
        // The app's own pages are taken over and loaded inside this screen.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, own));
        assertEquals(own, last(a));
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, other));
        page(a).redirectwebview("{\"url\":\"" + other + "\"}");
        page(a).createwebview(other);
        // Three browser intents: one each from the link check, redirectwebview and createwebview.
        for (int i = 0; i < 3; i++) {
            Intent browser = started();
            assertEquals(Intent.ACTION_VIEW + " " + other, browser.getAction() + " " + browser.getDataString());
        }
        // The screen still shows its own page after all three.
        assertEquals(own, last(a));
    }

    @Test
    public void pageDownloadsAndUnpacksThePackageThenGetsItsVersionAndBasePath() {
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        String version = "{\"complete\":\"ver\",\"pack_type\":\"storestaff\"}";
        p.html_version(version);
        // Before any download the version is '0' and the path is empty.
        assertEquals("javascript:ver('0','')", last(a));
        p.html_download("{\"url\":\"" + base + "/files/storestaff.zip\",\"pack_type\":\"storestaff\","
                + "\"complete\":\"done\",\"progress\":\"step\"}");
        // Progress is reported through the progress callback, reaching '100' before the completion
        // callback.
        Device.waitUntil(() -> last(a).equals("javascript:step('100')"));
        String path = "file:///" + Device.app().getFilesDir() + "/" + DIR;
        Device.waitUntil(() -> last(a).equals("javascript:done('" + path + "')"));
        assertTrue(new File(Device.app().getFilesDir(), DIR + "index.html").exists());
        p.html_version(version);
        // After unpacking, the version is read from the package, here '1.0.0', together with its
        // path.
        assertEquals("javascript:ver('1.0.0','" + path + "')", last(a));
    }

    @Test
    public void pageDownloadsAppsOpensBrowserAndAppsAndSavesPictures() throws Exception {
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        started();
        p.downLoadApp(base + "/files/app.apk", "商家中心");
        // The downloaded apk is handed to the installer; its version.txt reads "1 1.0".
        assertEquals("1 1.0", installed());

        p.openBrowser("https://www.example.com/");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/", browser.getAction() + " " + browser.getDataString());
        p.openapp("com.shop.merchant", "", "t-1");
        last(a);
        // With the package not installed, opening it shows a toast instead.
        assertEquals("未找到商家中心程序！", ShadowToast.getTextOfLatestToast());
        ComponentName merchant = new ComponentName("com.shop.merchant", "com.shop.merchant.activity.LauncherActivity");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(merchant);
        p.openapp("com.shop.merchant", "", "t-1");
        Intent other = started();
        // Once the package has its launcher activity, openapp starts it and passes the ticket as
        // the "ticket" extra.
        assertEquals(merchant, other.getComponent());
        assertEquals("t-1", other.getStringExtra("ticket"));

        p.savePicToMobile(base + "/files/icon.png", "saved");
        // Saving finishes asynchronously and calls back with '1'.
        Device.waitUntil(() -> "javascript:saved('1')".equals(last(a)));
        // The picture is inserted into the media store as JPEG.
        assertEquals("image/jpeg", shadowOf(a.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString("mime_type"));
    }

    /** Waits for the installer and reads version.txt in the package it is handed through the FileProvider. */
    private static String installed() throws Exception {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] install = new Intent[1];
        Device.waitUntil(() -> {
            Intent next = shadowOf(Device.app()).getNextStartedActivity();
            // Other started activities are skipped until the one for an apk arrives.
            if (next != null && "application/vnd.android.package-archive".equals(next.getType())) install[0] = next;
            return install[0] != null;
        });
        // The apk is handed out through the app's FileProvider, so it is read back through the
        // content resolver.
        assertEquals("com.garretor.shopassistant.center.provider", install[0].getData().getAuthority());
        try (ZipInputStream zip = new ZipInputStream(Device.app().getContentResolver().openInputStream(install[0].getData()))) {
            while (!zip.getNextEntry().getName().equals("version.txt")) ;
            return new String(zip.readAllBytes());
        }
    }

    @Test
    public void captchaPageFromLoginKeepsTheAgreementMd5() {
        // The captcha url is read from the "config" preferences.
        SPUtils.getInstance("config").put("code_captcha_url", base + "/captcha");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText("13800000001");
        // This LoginActivity is the one imported from com.alleFen; asking for a code opens the web
        // screen at the captcha url.
        login.findViewById(R.id.tv_get_code).performClick();
        WebMainActivity a = Device.follow(WebMainActivity.class);
        assertEquals(base + "/captcha", a.getIntent().getStringExtra("url"));

        WebMainActivity p = page(a);
        p.getAgreement("agreed");
        // Before saving, the agreement md5 is empty.
        assertEquals("javascript:agreed('')", last(a));
        p.saveAgreement("9f86d081884c7d65");
        p.getAgreement("agreed");
        assertEquals("javascript:agreed('9f86d081884c7d65')", last(a));
        // The md5 is kept in the "users" preferences, where getAgreement reads it back.
        assertEquals("9f86d081884c7d65", Device.app().getSharedPreferences("users", 0).getString("md5", null));
    }

    @Test
    public void newerVersionOffersTheUpdateAndItsDownloadGoesToTheInstaller() throws Exception {
        // The server now reports version 9 named "9.0".
        Device.server.setLatestVersion("9", "9.0", "修复若干问题", false);
        open();
        // The update check runs after the screen opens and shows its dialog asynchronously.
        Device.waitUntil(() -> Device.dialog() instanceof UpDateDialog && Device.dialog().isShowing());
        UpDateDialog update = (UpDateDialog) Device.dialog();
        assertTrue(Device.texts(update.getWindow().getDecorView()).containsAll(List.of("最新版本：9.0", "修复若干问题")));
        update.findViewById(R.id.update_ok).performClick();
        // Tapping update downloads the apk and hands it to the installer; its version.txt reads "9
        // 9.0".
        assertEquals("9 9.0", installed());
        assertFalse(update.isShowing());
    }

    @Test
    public void navigationOpensTheMapAppAtThePointConvertedForGaodeAndTencentOrOffersTheApps() {
        WebOpenMapActivityTest.phoneAndMapApps();
        WebMainActivity a = open();
        WebMainActivity p = page(a);
        started();
        p.navigation(LNG, LAT, "baidu");
        // baidu passes the point unconverted, latitude first, with the default name.
        assertEquals("latlng:" + LAT + "," + LNG + "|name:目的地", started().getData().getQueryParameter("destination"));
        p.navigation(LNG, LAT, "qqmap");
        // qqmap converts the point before starting the app, so the test waits for the intent.
        Device.waitUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        WebOpenMapActivityTest.assertConverted(started().getData().getQueryParameter("tocoord"));

        // An empty type shows the chooser, and the Gaode row is tapped in it.
        p.navigation(LNG, LAT, "");
        last(a);
        chooseMap(a, "高德地图");
        Device.waitUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        Uri amap = started().getData();
        assertEquals("androidamap", amap.getScheme());
        // Gaode gets the converted point as dlat and dlon in an androidamap url.
        WebOpenMapActivityTest.assertConverted(amap.getQueryParameter("dlat") + "," + amap.getQueryParameter("dlon"));
    }

    @Test
    public void uploadpicPicksAPhotoCropsAndUploadsItAndCallsThePageWithItsUrl() throws Exception {
        WebMainActivity a = open();
        started();
        // The page asks for 400×300.
        page(a).uploadpic("1", 400, 300, base + "/appapi.php?c=Upload&a=image", "uploaded");
        last(a);
        // the picture sheet (the update check may have shown its dialog too)
        ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.xiangce) != null).findFirst().get()
                .findViewById(R.id.xiangce).performClick();
        Intent gallery = started();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/shop.jpg");
        picture(photo, 800, 600);
        // The gallery answers with a plain file url.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = started();
        // The crop screen is given a FileProvider url for the same file and asked for 200×150.
        assertEquals(FileProvider.getUriForFile(a, "com.garretor.shopassistant.center.provider", photo) + " 200x150",
                crop.getData() + " " + crop.getIntExtra("outputX", 0) + "x" + crop.getIntExtra("outputY", 0));
        // Writes the cropped picture where the crop intent's EXTRA_OUTPUT points.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 150);
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

        Device.waitUntil(() -> last(a).startsWith("javascript:uploaded("));
        String key = Device.server.uploads().keySet().iterator().next();
        // The callback gets the uploaded file's url under /upload/, then the key minus its first
        // two characters.
        assertEquals("javascript:uploaded('" + base + "/upload/" + key + "','" + key.substring(2) + "')", last(a));
        byte[] stored = Device.server.uploads().get(key);
        Bitmap uploaded = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The server stores the cropped 200×150 picture.
        assertEquals("200x150", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void smallPictureUploadLetsTheUserBackOutOfTheGalleryAndTheCrop() throws Exception {
        WebMainActivity a = open();
        started();
        backOutOfGalleryAndCrop(a, () -> page(a).uploadpic("1", 150, 100, base + "/appapi.php?c=Upload&a=image", "uploaded"));
    }

    /** Asks for a picture the page wants 150×100, backs out of the gallery, asks again and backs out of the crop. */
    static void backOutOfGalleryAndCrop(Activity a, Runnable ask) throws Exception {
        // ask opens the picture sheet; last lets it show.
        ask.run();
        last(a);
        gallery(a).performClick();
        // Cancelling the gallery must leave the screen ready to ask again.
        shadowOf(a).receiveResult(started(), Activity.RESULT_CANCELED, null);
        ask.run();
        last(a);
        gallery(a).performClick();
        Intent gallery = started();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/small.jpg");
        picture(photo, 150, 100);
        // A 150×100 photo matches the size asked for, and the crop screen is still started.
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Cancelling that crop ends the upload.
        shadowOf(a).receiveResult(started(), Activity.RESULT_CANCELED, null);
        // No progress dialog may be left showing after either back-out.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof CustomProgressDialog && d.isShowing()));
    }

    /** The gallery row of the picture sheet the screen shows last. */
    private static View gallery(Activity a) {
        // Earlier sheets stay in the shown-dialog list, so the last one is taken.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.xiangce) != null)
                .reduce((first, next) -> next).get().findViewById(R.id.xiangce);
    }

    /** The gallery or crop screen writes its picture. */
    private static void picture(File file, int w, int h) throws Exception {
        // Creates the parent folders first, since DCIM or the crop output's folder may not exist.
        file.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            // Any fixed-size bitmap will do; JPEG at quality 90 gives a file BitmapFactory can
            // decode.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    @Test
    public void scanAsksForTheCameraReadsTheCodeAndCallsThePage() throws Exception {
        WebMainActivity a = open();
        started();
        page(a).scan("qrcode", "扫码核销", "将二维码放入框内", "scanned");
        last(a);
        // The scan first asks for the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.CAMERA);
        // The permission answer is replayed directly, since Robolectric does not deliver it.
        a.onRequestPermissionsResult(979, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = started();
        OpenErWeiMaActivity s = Robolectric.buildActivity(OpenErWeiMaActivity.class, scan).setup().get();
        // The scan screen's camera is private, so reflection reaches it to feed a preview frame.
        Field camera = OpenErWeiMaActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(s)).invokePreviewCallback(frame("60000001"));
        // A decoded code finishes the scan screen with result code 100, which is passed back to
        // the web screen.
        assertEquals(100, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(scan, 100, shadowOf(s).getResultIntent());
        // The code is handed to the page as a double-quoted string.
        assertEquals("javascript:scanned(\"60000001\")", last(a));

        page(a).scan("qrcode", "扫码核销", "将二维码放入框内", "scanned");
        scan = started();
        s = Robolectric.buildActivity(OpenErWeiMaActivity.class, scan).setup().get();
        shadowOf((Camera) camera.get(s)).invokePreviewCallback(frame("https://shop.example/t?n=O'Neil&s=%E5%BA%97"));
        shadowOf(a).receiveResult(scan, 100, shadowOf(s).getResultIntent());
        // In the answer, slashes are escaped, the apostrophe is kept, and each % is re-encoded as
        // %25.
        assertEquals("javascript:scanned(\"https:\\/\\/shop.example\\/t?n=O'Neil&s=%25E5%25BA%2597\")", last(a));
    }

    /** A 640×480 NV21 camera frame showing the text's QR code. */
    static byte[] frame(String text) throws Exception {
        // A 300×300 QR code is placed in the frame's centre at (170, 90): (640 − 300) / 2 = 170
        // and (480 − 300) / 2 = 90.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 is a 640 × 480 = 307200-byte luminance plane followed by 153600 bytes of chroma,
        // left at zero.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
                // Only luminance is written: 0 for dark modules and 255 elsewhere.
                nv21[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void voicetipDownloadsTheSoundOnceAndPlaysItTheGivenTimes() {
        File mp3 = new File(Environment.getExternalStorageDirectory(), "update/four.mp3");
        List<MediaPlayer> players = players(mp3);
        WebMainActivity a = open();
        // Asks for the tip to play twice.
        page(a).voicetip("", 2);
        last(a);
        runSoundService();
        untilPlaying(players);
        // The download left an 8340-byte file.
        assertEquals(417 * 20, mp3.length());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second in, the first player is still playing.
        assertTrue(players.get(0).isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // After a full second the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        page(a).voicetip("", 2);
        // The second tip finds the file already there and starts a new player without the download
        // service being run again.
        Device.waitUntil(() -> players.size() == 2 && players.get(1).isPlaying());
    }

    @Test
    public void miniAppIsReleasedFromItsPackageOpenedAtItsPathAndClosedFromItsCapsule() throws Exception {
        // The mini-app package sits under DIR/wgt and is named by its appid.
        File wgt = new File(Device.app().getFilesDir(), DIR + "wgt/__UNI__A1B2C3.wgt");
        wgt.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wgt))) {
            zip.putNextEntry(new ZipEntry("www/manifest.json"));
            zip.write("{\"id\":\"__UNI__A1B2C3\"}".getBytes());
        }
        WebMainActivity a = open();
        page(a).open_miniapp("{\"appid\":\"__UNI__A1B2C3\",\"path\":\"pages/order?id=7\",\"arguments\":\"id=7\"}");
        DCUniMPActivity mini = Device.follow(DCUniMPActivity.class);
        // The mini-app screen shows its home-page control, appid, path and the arguments wrapped
        // as JSON.
        assertEquals(List.of("homePage", "__UNI__A1B2C3", "pages/order?id=7", "{\"arguments\":\"id=7\"}"),
                Device.texts(mini.getWindow().getDecorView()));
        // The capsule's homePage view closes the mini-app.
        mini.getWindow().getDecorView().findViewWithTag("homePage").performClick();
        assertTrue(mini.isFinishing());
    }

    /** The sound players the app makes; the phone plays the file for 0.5 s. */
    public static List<MediaPlayer> players(File sound) {
        List<MediaPlayer> players = new ArrayList<>();
        // Gives the file a 500 ms duration so the players can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        // Keeps each player in creation order, so index 0 is the first tip.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** Lets the phone's clock run until one of the players plays. */
    public static void untilPlaying(List<MediaPlayer> players) {
        Device.waitUntil(() -> {
            // Moves the looper clock 100 ms on each poll.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return players.stream().anyMatch(MediaPlayer::isPlaying);
        });
    }

    /** Runs the sound service the screen started, as Android would. */
    public static void runSoundService() {
        Intent intent;
        do {
            // Skips other started services until the download service's intent.
            intent = shadowOf(Device.app()).getNextStartedService();
        } while (!new ComponentName(Device.app(), DownLoadIntentService.class).equals(intent.getComponent()));
        // Creates the service and delivers the intent, which Robolectric would not do by itself.
        Robolectric.buildService(DownLoadIntentService.class, intent).create().startCommand(0, 1);
    }
}
