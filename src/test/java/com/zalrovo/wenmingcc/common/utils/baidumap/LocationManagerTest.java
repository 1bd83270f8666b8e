package com.zalrovo.wenmingcc.common.utils.baidumap;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.baidu.location.BDLocation;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.telsatix.lib.base.BaseApplication;
import com.zalrovo.wenmingcc.common.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LocationManagerTest {

    public static class Subscriber {
        final List<BDLocation> fixes = new ArrayList<>();

        @Subscribe(tags = {@Tag("baiduLocation")}, thread = EventThread.MAIN_THREAD)
        public void onLocation(BDLocation location) {
            fixes.add(location);
        }
    }

    @Test
    public void gpsFixReachesLastLocationAndBusSubscribers() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager system =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        MyApplication.locationService = new LocationService(app);
        Subscriber subscriber = new Subscriber();
        RxBus.get().register(subscriber);

        LocationManager.getInstance().startService();
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.908692);
        fix.setLongitude(116.397477);
        fix.setTime(1714950489000L);
        shadowOf(system).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        BDLocation last = LocationManager.getInstance().getLocation();
        assertEquals(39.908692, last.getLatitude(), 0);
        assertEquals(116.397477, last.getLongitude(), 0);
        assertEquals("2024-05-06 07:08:09", last.getTime());
        assertEquals(1, subscriber.fixes.size());
        assertEquals(116.397477, subscriber.fixes.get(0).getLongitude(), 0);

        LocationManager.getInstance().stopService();
        RxBus.get().unregister(subscriber);
    }
}
