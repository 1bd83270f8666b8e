package com.telsatix.lib.utils;

import android.util.Log;

/**
 * Logs under the simple name of the class that asked for it.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls.getSimpleName());
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
