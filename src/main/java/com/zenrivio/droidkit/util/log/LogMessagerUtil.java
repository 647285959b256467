/*
 * Thin wrappers over android.util.Log at debug, info and error level. The variants that take a
 * class use its simple name as the tag; the others take the tag as given.
 */
package com.zenrivio.droidkit.util.log;

import android.util.Log;

public class LogMessagerUtil {

    public static void debug(Class<?> clazz, String message) {
        // getSimpleName is empty for anonymous classes, which gives an empty tag.
        Log.d(clazz.getSimpleName(), message);
    }

    public static void info(Class<?> clazz, String message) {
        Log.i(clazz.getSimpleName(), message);
    }

    public static void error(Class<?> clazz, String message) {
        Log.e(clazz.getSimpleName(), message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logERROR(String tag, String message) {
        Log.e(tag, message);
    }

    public static void logInformation(String tag, String message) {
        Log.i(tag, message);
    }
}
