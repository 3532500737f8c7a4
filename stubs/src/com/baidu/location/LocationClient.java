// Stand-in for Baidu location SDK's LocationClient: start() reads the platform's last known location
// (GPS provider when GPS is on, else the network provider) and hands it to the listeners on the main
// looper, once or every scan span until stop(). No fix, no delivery. City and description come from
// the application's one android.location.Geocoder (geocoder(ctx); a test can feed it) when one is present
// and an address was asked for.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static Context geocoderOwner;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            if (location != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public static synchronized Geocoder geocoder(Context context) {
        if (geocoderOwner != context.getApplicationContext()) {
            geocoderOwner = context.getApplicationContext();
            geocoder = new Geocoder(geocoderOwner);
        }
        return geocoder;
    }

    private BDLocation readLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            if (option.openGps) {
                last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (last == null) {
            return null;
        }
        BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude(), last.getAccuracy());
        if ((option.needAddress || option.needLocationDescribe) && Geocoder.isPresent()) {
            try {
                List<Address> found = geocoder(context).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address address = found.get(0);
                    if (option.needAddress && address.getLocality() != null) {
                        location.city = address.getLocality();
                    }
                    String place = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
                    if (option.needLocationDescribe && place != null) {
                        location.locationDescribe = "在" + place + "附近";
                    }
                }
            } catch (IOException e) {
                // geocoder unavailable: no address
            }
        }
        return location;
    }
}
