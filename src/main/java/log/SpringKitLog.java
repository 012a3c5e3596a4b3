package log;

import android.util.Log;

/**
 * The springkit logger: debug, info, warning and error lines under the caller's tag.
 */
public final class SpringKitLog {
    private static final String PREFIX = "SpringKit.";

    private SpringKitLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    /** Appends the value to the message and logs it as a debug line. */
    public static void appendAndLog(StringBuilder message, float value, String tag) {
        debug(tag, message.append(value).toString());
    }
}
