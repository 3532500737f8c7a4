// Stand-in for Baidu map SDK's BaiduMap: draws nothing but keeps the map's state for a reader: the
// status (centre, zoom; animations end at once), the overlays added, and the my-location layer's
// switch, configuration and data. In FOLLOWING mode the map centres on the my-location data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private MapStatus mapStatus;
    private final List<MarkerOptions> overlays = new ArrayList<MarkerOptions>();
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }

    public List<MarkerOptions> getOverlays() {
        return overlays;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        follow();
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        follow();
    }

    private void follow() {
        if (myLocationEnabled && locationData != null && locationConfiguration != null
                && locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            mapStatus = new MapStatus(new LatLng(locationData.latitude, locationData.longitude), mapStatus == null ? 0 : mapStatus.zoom);
        }
    }

    public MyLocationData getLocationData() {
        return locationData;
    }
}
