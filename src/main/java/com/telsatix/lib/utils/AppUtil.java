/*
 * Reads facts about the running app from the Android package manager through BaseApplication:
 * debuggable flag, version, install time, dex build time and a process name by pid. Lookup
 * failures mostly become fallback values (false, "", 0 or 1) instead of exceptions, and only the
 * debug flag is cached.
 */
package com.telsatix.lib.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telsatix.lib.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtil {
	/**
	 * Boxed so that null means not yet looked up; once set it holds for the rest of the process.
	 */
	private static Boolean isDebug;
	
	public static boolean getDebugMode() {
		try {
			if (null == isDebug) {
				PackageManager manager = BaseApplication.getInstance()
						.getApplicationContext().getPackageManager();
				ApplicationInfo info = manager.getApplicationInfo(
						BaseApplication.getInstance().getApplicationContext().getPackageName(), 0);
				isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
			}
			return isDebug;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package is cached as not debuggable, so later calls skip the lookup.
			isDebug = false;
			return isDebug;
		}
	}

	public static String getVersionName() {
		try {
			PackageManager manager = BaseApplication.getInstance()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					BaseApplication.getInstance().getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode() {
		try {
			PackageManager manager = BaseApplication.getInstance()
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					BaseApplication.getInstance().getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	public static String getVersionStr(){
		// Joins name and code with a dash, for example "1.2" and 5 give "1.2-5"; if both lookups
		// fail the result is "-0".
		return getVersionName() + "-" + getVersionCode();
	}

	@TargetApi(9)
	public static long getInstallTime() {
		long installTime = 0;
		PackageManager pm = BaseApplication.getInstance().getPackageManager();
		try {
			PackageInfo info = pm
					.getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
			// From API 9 on, the package's last update time is used; older releases use the
			// modification time of the APK file.
			if (Build.VERSION.SDK_INT >= 9) {
				installTime = info.lastUpdateTime;
			} else {
				ApplicationInfo appInfo = BaseApplication.getInstance()
						.getPackageManager()
						.getApplicationInfo(BaseApplication.getInstance().getPackageName(), 0);
				String sAppFile = appInfo.sourceDir;
				installTime = new File(sAppFile).lastModified();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return installTime;
	}

	/**
	 * APP编译时间
	 * @return 0 未找到 classes.dex, 1 出错, otherwise 毫秒数
	 */
	public static long getAppBuildTime() {
		long dataTime = 0;
		ZipFile zf = null;
		boolean isError = false;
		try {
			ApplicationInfo appInfo = BaseApplication.getInstance()
					.getPackageManager().getApplicationInfo(BaseApplication.getInstance().getPackageName(), 0);
			// sourceDir is the APK path, opened as a zip to read the stored time of the dex entry.
			zf = new ZipFile(appInfo.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			if (null != ze) {
				dataTime = ze.getTime();
			}
		} catch (Throwable e) {
			isError = true;
		} finally {
			if (null != zf) {
				try {
					zf.close();
				} catch (IOException e) {}
			}
		}
		// Checked after the finally block has closed the zip, so a failure anywhere in the try
		// replaces any value already read.
		if (isError) {
			dataTime = 1;
		}
		return dataTime;
	}

	public static String getProcessName(Context cxt, int pid) {
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		// The activity manager can return null, which is reported the same as no match.
		if (runningApps == null) {
			return null;
		}
		// Returns the name of the first process whose pid matches.
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}
}
