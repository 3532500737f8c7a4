// Stand-in for Baidu map SDK's BitmapDescriptor: an overlay icon; nothing here draws it.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
