// Stand-in for Baidu's map SDK class com.baidu.mapapi.SDKInitializer: initialize keeps the
// application context for the other stand-ins (the GeoCoder asks Android's Geocoder through it).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
