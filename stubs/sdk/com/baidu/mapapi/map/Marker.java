// Stand-in for the Baidu map SDK's Marker: a point on the map, moved when a draggable marker is
// dragged on the MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {
    private LatLng position;
    private final boolean draggable;
    final BitmapDescriptor icon;

    Marker(LatLng position, boolean draggable, BitmapDescriptor icon) {
        this.position = position;
        this.draggable = draggable;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
