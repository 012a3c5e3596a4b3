package logging;

import android.util.Log;

/**
 * The network SDK's debug log.
 */
public final class Logger {
    public static void log(String tag, String message) {
        if (message != null) {
            Log.d(tag, message);
        }
    }
}
