// Stand-in for the Baidu map SDK's BaiduMap: the map behind a MapView. It draws nothing; it keeps
// the map status, the markers, the my-location data and the marker drag listener. A draggable
// marker is dragged by touching it on the MapView (a flat projection around the status target:
// 360 / (256 * 2^zoom) degrees per pixel), which calls the drag listener.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    /** How far from a marker, in pixels, a touch still picks it up. */
    private static final float HIT_RADIUS = 48f;

    private MapStatus status;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerDragListener dragListener;
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private Marker dragged;

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    BaiduMap() {
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
    }

    /** Adds the marker the options describe and returns it. */
    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create();
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        dragged = null;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        dragListener = listener;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** A touch on the map view of the given size: picks up, moves and drops a draggable marker. */
    boolean onTouch(MotionEvent event, int width, int height) {
        if (status == null || status.target == null) {
            return true;
        }
        double step = 360.0 / (256 * Math.pow(2, status.zoom));
        float x = event.getX() - width / 2f;
        float y = event.getY() - height / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = null;
                for (int i = markers.size() - 1; i >= 0 && dragged == null; i--) {
                    Marker marker = markers.get(i);
                    double mx = (marker.getPosition().longitude - status.target.longitude) / step;
                    double my = (status.target.latitude - marker.getPosition().latitude) / step;
                    if (marker.isDraggable() && Math.hypot(mx - x, my - y) <= HIT_RADIUS) {
                        dragged = marker;
                    }
                }
                if (dragged != null && dragListener != null) {
                    dragListener.onMarkerDragStart(dragged);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragged == null) {
                    break;
                }
                Marker marker = dragged;
                marker.setPosition(new LatLng(status.target.latitude - y * step,
                        status.target.longitude + x * step));
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragged = null;
                    if (dragListener != null) {
                        dragListener.onMarkerDragEnd(marker);
                    }
                } else if (dragListener != null) {
                    dragListener.onMarkerDrag(marker);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
        }
        return true;
    }
}
