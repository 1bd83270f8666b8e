/*
 * Provides static checks for whether device location providers are on. askForGrant walks an
 * activity through the two things needed before using GPS: location permission first, then the GPS
 * provider switch. Each call handles at most one of these and returns true only when both are
 * already in place, so callers call it again after the user comes back.
 */
package com.zalrovo.shijingshan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.zalrovo.shijingshan.common.utils.ToastUtils;

public class GPSUtil {

    /**
     * Returns true when either the network or the GPS provider is enabled. isGPSEnable checks the
     * GPS provider alone.
     */
    public final static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return network || gps;
    }

    public final static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean askForGrant(Activity mAct) {
        // 检查定位权限（精确或粗略任一已授予即可）
        boolean permissionCheck = PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_FINE_LOCATION) ||
                PackageManager.PERMISSION_GRANTED ==
                        ActivityCompat.checkSelfPermission(mAct, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The check accepts either a fine or a coarse grant but the request asks for fine only.
        // The answer arrives in the activity's onRequestPermissionsResult with request code 1, and
        // this call returns false.
        if (!permissionCheck) {
            // 没有权限，申请权限。
            ActivityCompat.requestPermissions(mAct,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            // 有权限，检查GPS是否开启
            LocationManager lm = (LocationManager) mAct.getSystemService(Context.LOCATION_SERVICE);
            // Permission is present but GPS is off: the system location settings open with a
            // toast, and the call returns false. An enabled network provider does not count here.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mAct.startActivity(myIntent);
                ToastUtils.showToast(mAct, "请打开GPS开关并继续");
            } else
                return true;
        }
        return false;
    }
}
