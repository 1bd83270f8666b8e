/*
 * Keeps app-wide values in static state: version name and code are fetched from AppUtil on first
 * request and then cached, the platform string is fixed, and a time delay is kept until replaced.
 */
package com.telsatix.lib.config;

import com.telsatix.lib.utils.AppUtil;
import com.telsatix.lib.utils.CipherUtil;

public class AppConfig {

	private static final String mDefaultKey="YOUR_AUTH_KEY";
	private static final String platform="mtu";

	private static String versionName=null;
	private static String versionCode=null;
	private static long timedelay=0;

	public static String getVersionName() {
		if (null == versionName) {
			versionName = AppUtil.getVersionName();
		}
		return versionName;
	}

	public static String getVersionCode() {
		// A failed lookup yields 0, cached as "0", so it is never retried.
		if(versionCode == null) {
			versionCode = (AppUtil.getVersionCode() + "");
		}
		return versionCode;
	}

	public static String getPlatform() {
		return  platform;
	}

	/**
	 * Hashes the fixed key joined with the current time in milliseconds, so calls at different
	 * moments give different values.
	 */
	public static String getAuthenticator() {
		String time = System.currentTimeMillis() + "";
		return CipherUtil.hash(mDefaultKey + time);
	}

	public static void setTimeDelay(long delay){
		timedelay=delay;
	}

	public static long getTimeDelay(){
		return timedelay;
	}

}
