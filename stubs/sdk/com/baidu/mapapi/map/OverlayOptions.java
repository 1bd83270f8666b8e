// Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay adds. Markers are the
// only overlays the apps use.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** Makes the overlay this describes. */
    abstract Marker create();
}
