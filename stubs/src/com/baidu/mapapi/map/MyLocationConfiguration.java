// Stand-in for Baidu map SDK's MyLocationConfiguration: how the my-location layer shows; only the mode is
// kept, the direction arrow and custom marker are taken and not kept.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        FOLLOWING
    }

    public final LocationMode locationMode;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
    }
}
