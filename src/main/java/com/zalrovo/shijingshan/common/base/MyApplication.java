/*
 * Sets the app up at start: the data store, one location service kept in a static field for the
 * screens, and the Baidu map SDK.
 */
package com.zalrovo.shijingshan.common.base;

import com.baidu.mapapi.SDKInitializer;
import com.zalrovo.shijingshan.common.utils.baidumap.LocationService;
import com.zalrovo.shijingshan.db.DataController;
import com.telsatix.lib.base.BaseApplication;

public class MyApplication extends BaseApplication {

    public static LocationService locationService;

    @Override
    public void onCreate() {
        // Runs first, so the base class records the instance before the setup below.
        super.onCreate();
        DataController.getInstance().initial(getApplicationContext());
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());
    }
}
