// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point. The
// stand-in has no place names, so the address is the point itself written as "latitude,longitude"
// and the semantic description is empty; with no point the result is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
        if (location == null) {
            error = ERRORNO.RESULT_NOT_FOUND;
            address = null;
        } else {
            address = String.format(Locale.US, "%.6f,%.6f", location.latitude, location.longitude);
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return "";
    }
}
