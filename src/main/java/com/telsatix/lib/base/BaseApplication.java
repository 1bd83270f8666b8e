package com.telsatix.lib.base;

import android.app.Application;

/**
 * Base of the apps' application classes: keeps the running instance for the library's helpers.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
