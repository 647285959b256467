/*
 * Reads and writes strings and booleans in the private preferences file "droidkit". A string may
 * carry a timestamp stored under its key plus "#savetime". getStr compares that timestamp with the
 * clock and deletes both entries once they are older than SaveTimeLimit.LIFETIME.
 */
package com.zenrivio.droidkit.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (SharedPreferences). An entry saved with a SaveTimeLimit is gone once
 * its lifetime has passed.
 */
public class SavePreference {
    private static final String SAVE_TIME = "#savetime";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("droidkit", Context.MODE_PRIVATE);
    }

    /**
     * The saved string, or null when there is none or its time limit has passed.
     */
    public static String getStr(Context context, String key) {
        SharedPreferences preferences = preferences(context);
        // -1 marks an entry with no timestamp, which never expires.
        long time = preferences.getLong(key + SAVE_TIME, -1);
        // Example: an entry stamped at T and read at T plus one day plus 1 ms is removed with its
        // stamp, and null is returned.
        if (time >= 0 && System.currentTimeMillis() - time > SaveTimeLimit.LIFETIME) {
            preferences.edit().remove(key).remove(key + SAVE_TIME).apply();
            return null;
        }
        return preferences.getString(key, null);
    }

    public static void save(Context context, String key, String value) {
        // Removing the timestamp makes a plain save permanent, even if the key was earlier saved
        // with a limit.
        preferences(context).edit().putString(key, value).remove(key + SAVE_TIME).apply();
    }

    public static void save(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, String value, SaveTimeLimit limit) {
        preferences(context).edit().putString(key, value).putLong(limit.getKey() + SAVE_TIME, limit.getTime()).apply();
    }
}
