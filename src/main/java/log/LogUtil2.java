package log;

import android.util.Log;

/**
 * The springkit logger: debug, info and error lines under the caller's tag.
 */
public final class LogUtil2 {
    private static final String PREFIX = "SpringKit.";

    private LogUtil2() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
