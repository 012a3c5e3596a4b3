// Stand-in for the analytics (vcode) SDK's logger, only the members NetUtils2 calls; writes to android.util.Log.
package com.vivo.vcodecommon.logcat;

import android.util.Log;

public final class LogUtil {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
