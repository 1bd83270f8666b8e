package com.zalrovo.wenmingcc.common.utils.baidumap;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.hwangjr.rxbus.RxBus;
import com.zalrovo.wenmingcc.common.base.MyApplication;

/**
 * Runs the application's location service for the screens: keeps the last fix and posts every fix
 * on RxBus with the tag "baiduLocation".
 */
public class LocationManager {

    public static final String TAG_LOCATION = "baiduLocation";
    /** Milliseconds between fixes for startService(). */
    private static final int DEFAULT_SCAN_SPAN = 1000;

    private static LocationManager instance;

    private BDLocation location;

    private final BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            location = bdLocation;
            RxBus.get().post(TAG_LOCATION, bdLocation);
        }
    };

    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void startService() {
        startService(DEFAULT_SCAN_SPAN);
    }

    /** scanSpan: milliseconds between fixes; below 1000 gives one fix. */
    public void startService(int scanSpan) {
        LocationService service = MyApplication.locationService;
        service.stop();
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(scanSpan);
        option.setIsNeedAddress(true);
        service.setLocationOption(option);
        service.registerListener(listener);
        service.start();
    }

    public void stopService() {
        LocationService service = MyApplication.locationService;
        service.unregisterListener(listener);
        service.stop();
    }

    /** The last fix, or null before the first. */
    public BDLocation getLocation() {
        return location;
    }
}
