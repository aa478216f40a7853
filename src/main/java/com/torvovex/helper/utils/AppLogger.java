/*
 * Thin wrappers over android.util.Log: one-argument methods use the fixed tag helper and
 * two-argument ones take the caller's tag; log writes at verbose level, debug at debug level, and
 * info, warn and error only with the fixed tag.
 */
package com.torvovex.helper.utils;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "helper";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
