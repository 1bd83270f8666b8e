/*
 * Reads and writes one private SharedPreferences file named complex_preferences. Every instance
 * opens that same file, so a value written through one is seen through any other. Writes use
 * apply(), which updates memory at once and saves to disk in the background without reporting
 * failure.
 */
package com.zalrovo.shijingshan.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings, kept in one Android SharedPreferences file.
 */
public class SharePreferencesHelper {

    private static final String NAME = "complex_preferences";

    private final SharedPreferences preferences;

    private SharePreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferencesHelper getComplexPreferences(Context context) {
        // Makes a new wrapper on each call; all of them share the one file.
        return new SharePreferencesHelper(context);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        // An absent key reads as 0, so a stored 0 and a missing key look the same; getInt behaves
        // the same way.
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /**
     * Removes every key in the file, including those of other features.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
