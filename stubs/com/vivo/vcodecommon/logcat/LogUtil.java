// Stand-in for the analytics (vcode) SDK's logger, only the members its callers use; writes to android.util.Log.
package com.vivo.vcodecommon.logcat;

import android.util.Log;

public final class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
