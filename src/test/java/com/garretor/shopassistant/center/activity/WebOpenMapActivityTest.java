/*
 * Checks the map screen that opens a point, reached two ways. From the web page's navigation call,
 * it centres the map on the BD-09 point at zoom 16 with a marker there and the phone's fix as the
 * location. Its Baidu route then gets that point unchanged. From a detail screen's point model, a
 * baiduToGcj02 request must finish before the Amap and Tencent routes are read, and both get the
 * GCJ-02 constants. setUp runs phoneAndMapApps before each test, and phoneAt is called again
 * mid-test to move the phone.
 */
package com.garretor.shopassistant.center.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.Device;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.model.PointModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.chooseMap;
import static com.garretor.shopassistant.center.activity.WebMainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebOpenMapActivityTest {
    /** The point in BD-09 and, by the conversion formula, in GCJ-02. */
    static final double LAT = 31.2304, LNG = 121.4737, GCJ_LAT = 31.224342, GCJ_LNG = 121.467195;

    /**
     * Device rule supplies the app, the test server and the follow, started and waitUntil helpers
     * used below.
     */
    @Rule
    public final Device device = new Device();

    @Before
    public void setUp() throws Exception {
        phoneAndMapApps();
    }

    /** The phone stands at 31.25, 121.5 with the three map apps installed. */
    static void phoneAndMapApps() {
        // Other tests call this static helper too; it leaves the last GPS fix at 31.25, 121.5,
        // which the assertions below expect.
        phoneAt(31.25, 121.5);
        for (String name : new String[]{"com.baidu.BaiduMap", "com.autonavi.minimap", "com.tencent.map"}) {
            // A bare PackageInfo carrying only its package name is registered with the shadow
            // package manager for each app.
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            shadowOf(Device.app().getPackageManager()).installPackage(app);
        }
    }

    private static void phoneAt(double lat, double lng) {
        // Only the GPS provider's last known location is set, and a later call replaces it.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The route goes to the point converted to GCJ-02 ("lat,lng"). */
    static void assertConverted(String latLng) {
        // Expects exactly "lat,lng", as in "31.224342,121.467195"; each half must match its GCJ
        // constant within 1e-6.
        String[] to = latLng.split(",");
        assertEquals(GCJ_LAT, Double.parseDouble(to[0]), 1e-6);
        assertEquals(GCJ_LNG, Double.parseDouble(to[1]), 1e-6);
    }

    @Test
    public void pageShowsThePointAndThePhoneAndBaiduRoutesToThePoint() {
        WebMainActivity main = Robolectric.buildActivity(WebMainActivity.class).setup().get();
        // navigation_show takes longitude first, then latitude.
        WebMainActivityTest.page(main).navigation_show(LNG, LAT, "baidu", "人民广场店");
        WebOpenMapActivity a = Device.follow(WebOpenMapActivity.class);
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        MapStatus status = map.getMapStatus();
        // Target and zoom are compared as one concatenated string, so the doubles must match
        // exactly, e.g. "31.2304,121.4737 16.0".
        assertEquals(LAT + "," + LNG + " 16.0", status.target.latitude + "," + status.target.longitude + " " + status.zoom);
        assertEquals(status.target.toString(), map.getOverlays().get(0).getPosition().toString());
        // The location layer carries the fix set in setUp, not the point.
        assertEquals("31.25,121.5", map.getLocationData().latitude + "," + map.getLocationData().longitude);

        a.findViewById(R.id.location_aim).performClick();
        Intent route = started();
        // Baidu gets the BD-09 point unconverted, named "目的地" rather than the store name passed to
        // navigation_show.
        assertEquals("bdapp com.baidu.BaiduMap latlng:" + LAT + "," + LNG + "|name:目的地",
                route.getScheme() + " " + route.getPackage() + " " + route.getData().getQueryParameter("destination"));
        a.findViewById(R.id.location_from).performClick();
        // The first locate-me click centres on the fix from setUp.
        assertEquals(121.5, map.getMapStatus().target.longitude, 0);
        phoneAt(31.26, 121.51); // the staff member walked on: locate-me finds the phone anew
        a.findViewById(R.id.location_from).performClick();
        // Idling the main looper lets the recentring on the new fix run before the target is read.
        shadowOf(getMainLooper()).idle();
        assertEquals("31.26,121.51", map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude);
    }

    @Test
    public void detailScreensPointOffersTheMapAppsWhichGetTheConvertedPoint() {
        Robolectric.buildActivity(LauncherActivity.class).setup(); // the app's start gives the device id
        PointModel point = new PointModel(); // as the appointment and quick-shop detail screens send it
        point.setLat(LAT);
        point.setLng(LNG);
        point.setTitle("上海市黄浦区人民大道120号");
        // A one-element array lets the lambda count finished requests whose URL contains
        // baiduToGcj02.
        int[] converted = {0};
        RequestQueue.RequestFinishedListener<Object> l = r -> converted[0] += r.getUrl().contains("baiduToGcj02") ? 1 : 0;
        DYApp.getHttpQueue().addRequestFinishedListener(l);
        WebOpenMapActivity a = Robolectric.buildActivity(WebOpenMapActivity.class,
                new Intent(Device.app(), WebOpenMapActivity.class).putExtra("model", point)).setup().get();
        // The routes below are read only after at least one conversion request has finished; the
        // listener is then removed from the shared queue.
        Device.waitUntil(() -> converted[0] > 0);
        DYApp.getHttpQueue().removeRequestFinishedListener(l);

        a.findViewById(R.id.location_aim).performClick();
        chooseMap(a, "高德地图");
        Uri amap = started().getData();
        assertEquals("androidamap", amap.getScheme());
        assertConverted(amap.getQueryParameter("dlat") + "," + amap.getQueryParameter("dlon"));
        a.findViewById(R.id.location_aim).performClick();
        chooseMap(a, "腾讯地图");
        Uri qq = started().getData();
        // Tencent starts from the phone's fix as it stands while its destination is the converted
        // point.
        assertEquals("qqmap 31.25,121.5", qq.getScheme() + " " + qq.getQueryParameter("fromcoord"));
        assertConverted(qq.getQueryParameter("tocoord"));
    }
}
