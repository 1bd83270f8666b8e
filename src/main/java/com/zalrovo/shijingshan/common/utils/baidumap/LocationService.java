/*
 * Wraps one Baidu LocationClient made on the given context and passes listener, option, start and
 * stop calls straight to it.
 */
package com.zalrovo.shijingshan.common.utils.baidumap;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client, made by the application.
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    /** A new option applies from the next start. */
    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void start() {
        client.start();
    }

    /**
     * LocationManager calls this before it sets a new option and starts again, so the new option
     * takes effect.
     */
    public void stop() {
        client.stop();
    }
}
