package com.torviria.core.utils;

import android.util.Log;

/**
 * The library's logger. Callers use three naming styles for the same debug, info and error
 * lines; all of them write to android.util.Log. Debug lines are kept only when debugging is on.
 */
public final class BlurLog {
    private static final String TAG = "torviria";

    public static boolean isDebug = Log.isLoggable(TAG, Log.DEBUG);
    public static boolean debugEnabled = isDebug;
    public static boolean DEBUG = isDebug;

    private BlurLog() {
    }

    public static void d(String tag, String msg) {
        if (isDebug || debugEnabled || DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logMessage(String msg) {
        d(TAG, msg);
    }
}
