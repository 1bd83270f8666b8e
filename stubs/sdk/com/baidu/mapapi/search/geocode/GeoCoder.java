// Stand-in for the Baidu map SDK's GeoCoder: reverse geocoding through Android's Geocoder, on the
// context given to SDKInitializer. The answer comes later, posted on the main looper, to the
// listener set at that time.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Geocoder geocoder;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
        Context context = SDKInitializer.getContext();
        geocoder = context == null ? null : new Geocoder(context, Locale.CHINA);
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Looks up the option's point; the listener gets a ReverseGeoCodeResult for it. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        Address found = null;
        if (geocoder != null) {
            try {
                List<Address> addresses = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    found = addresses.get(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                // no place name for this point
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Releases the coder: an answer still on its way no longer reaches the listener. */
    public void destroy() {
        listener = null;
    }
}
