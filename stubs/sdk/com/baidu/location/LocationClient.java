// Stand-in for Baidu's location SDK class com.baidu.location.LocationClient: takes its fixes from
// Android's LocationManager (GPS provider) and hands them to the registered listeners as BDLocation;
// the address, when asked for, comes from Android's Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            if (option.getScanSpan() < 1000) {
                locationManager.removeUpdates(this);
            }
            BDLocation location = toBDLocation(fix);
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    /** Takes effect at the next start(). */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /** Without the location permission or a GPS provider no fixes come. */
    public void start() {
        if (started) {
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    Math.max(option.getScanSpan(), 0), 0, gpsListener, Looper.getMainLooper());
            started = true;
        } catch (SecurityException | IllegalArgumentException e) {
            started = false;
        }
    }

    public void stop() {
        if (started) {
            locationManager.removeUpdates(gpsListener);
            started = false;
        }
    }

    private BDLocation toBDLocation(Location fix) {
        // The SDK serves China: its fix times are Beijing time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        BDLocation location = new BDLocation();
        // Latitude and longitude pass through as Android reports them (WGS-84), while Baidu's
        // client returns coordinates in the type set on its option, GCJ-02 by default.
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setRadius(fix.getAccuracy());
        location.setTime(format.format(new Date(fix.getTime())));
        // Every fix is typed as GPS, while Baidu's client also reports network fixes and failure
        // types.
        location.setLocType(BDLocation.TypeGpsLocation);
        if (option.isNeedAddress()) {
            try {
                List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.setAddrStr(found.get(0).getAddressLine(0));
                    // Here the description comes with the address; Baidu's client fills it only
                    // when its option asks for it separately.
                    location.setLocationDescribe(found.get(0).getFeatureName());
                }
            } catch (IOException | IllegalArgumentException e) {
                // no address for this fix
            }
        }
        return location;
    }
}
