// Stand-in for Baidu's map SDK class com.baidu.mapapi.SDKInitializer: initialize only notes that
// it was called.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
