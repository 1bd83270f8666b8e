/*
 * Application entry point. It sets up the database and other per-app state only in the main
 * process, then creates the shared location service and initializes the map SDK in every process
 * that starts.
 */
package com.zalrovo.wenmingcc.common.base;

import android.content.Context;
import android.os.Process;
import android.os.Vibrator;

import com.baidu.mapapi.SDKInitializer;
import com.zalrovo.wenmingcc.common.utils.baidumap.LocationService;
import com.zalrovo.wenmingcc.db.DataController;
import com.telsatix.lib.base.BaseApplication;
import com.telsatix.lib.utils.AppUtil;
import com.telsatix.lib.utils.Logger;

public class MyApplication extends BaseApplication {

    static Logger logger = Logger.getLogger(MyApplication.class);

    /**
     * Static so any component can reach the single LocationService built in onCreate; it is null
     * until then.
     */
    public static LocationService locationService;
    public Vibrator mVibrator;
    @Override
    public void onCreate() {
        super.onCreate();
        String processName = AppUtil.getProcessName(this, Process.myPid());
        // Only the process whose name equals the package name runs this setup; the app's other
        // processes skip it.
        if (processName.equals(this.getPackageName())) {
            initGlide();
            initDataBase();
            setupConfig();
            requestTimeStamp();
        }
        /***
         * 初始化定位sdk，建议在Application中创建
         */
        locationService = new LocationService(getApplicationContext());
        // Runs in every process, including those that skipped the block above.
        SDKInitializer.initialize(getApplicationContext());

    }

    private void initGlide() {
    }

    private void initDataBase() {
        // Given the application context, so DataController holds no activity.
        DataController.getInstance().initial(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void setupConfig() {
    }

    private void requestTimeStamp(){
    }
}
