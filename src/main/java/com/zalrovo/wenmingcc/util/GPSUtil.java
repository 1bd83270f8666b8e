/*
 * Checks the device's location providers through the system LocationManager. For an activity, it
 * steps the user through the location permission first and then the GPS switch. askForGrant
 * combines both checks and reports true only when both pass.
 */
package com.zalrovo.wenmingcc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.zalrovo.wenmingcc.common.utils.ToastUtils;

public class GPSUtil {

	/**
	 * Returns whether the GPS or the network location provider is enabled.
	 *
	 * @param context
	 * @return isLocationEnable
	 */
	public final static boolean isLocationEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gpsProvider || networkProvider;
	}

	/**
	 * Unlike isLocationEnable, only the GPS provider counts here, so network location alone yields
	 * false.
	 */
	public final static boolean isGPSEnable(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Returns true only when fine or coarse location is granted and GPS is on. If both permissions
	 * are missing, it requests fine location under request code 1 and returns false; the answer
	 * arrives later in the activity's permission-result callback, so the check must be repeated
	 * after that. If permission is held but GPS is off, it opens the location settings screen,
	 * shows a toast and returns false.
	 */
	public static boolean askForGrant(Activity activity) {

		boolean isGranted = false;
		if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
		} else {

			//判断GPS模块是否开启，如果没有则开启
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (!isGPS) {
				Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(myIntent);
				//返回开启GPS导航设置界面
				ToastUtils.showToast(activity, "请打开GPS开关并继续");
			} else {
				isGranted = true;
			}
		}
		return isGranted;
	}
}
