// Stand-in for the Baidu map SDK's MapStatusUpdateFactory: makes MapStatusUpdates.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    /** An update that sets the whole status. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        if (status == null) {
            throw new IllegalArgumentException("status is null");
        }
        return new MapStatusUpdate(status);
    }
}
