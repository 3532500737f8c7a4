// Stand-in for Baidu map SDK's MapStatusUpdate: a change of the map status, here to a whole new status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
