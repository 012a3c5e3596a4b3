/*
 * Stand-in for the push SDK's util.LogUtil: SDK log lines, and the client log lines that the SDK
 * writes for the app (clientLog/clientInfo/clientError), all to android.util.Log.
 */
package util;

import android.content.Context;
import android.util.Log;

public final class LogUtil {
    private static final String CLIENT_TAG = "PushClient";

    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void clientLog(Context context, String msg) {
        Log.d(CLIENT_TAG, context.getPackageName() + ": " + msg);
    }

    public static void clientInfo(Context context, String msg) {
        Log.i(CLIENT_TAG, context.getPackageName() + ": " + msg);
    }

    public static void clientError(Context context, String msg) {
        Log.e(CLIENT_TAG, context.getPackageName() + ": " + msg);
    }
}
