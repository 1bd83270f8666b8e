// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the address found for a point, with the
// place's name as its semantic description. Where the geocoder knows no place, the address is the
// point itself written as "latitude,longitude" and the description is empty.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;
    private final String description;

    ReverseGeoCodeResult(LatLng location, Address found) {
        this.location = location;
        if (found == null) {
            address = String.format(Locale.US, "%.6f,%.6f", location.latitude, location.longitude);
            description = "";
        } else {
            address = found.getAddressLine(0);
            description = found.getFeatureName() == null ? "" : found.getFeatureName();
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return description;
    }
}
