package com.vivo.vcodecommon.logcat;

import android.util.Log;

/**
 * Stand-in for the analytics (vcode) SDK: its logcat wrapper, over android.util.Log.
 */
public final class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
