// Stand-in for Baidu location SDK's BDLocation: one fix (coordinates as the platform gave them, accuracy
// radius in metres) with the city and the "在…附近" description when an address was asked for and found, else "".
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    String city = "";
    String locationDescribe = "";

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return city;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
