package sdk;

import java.util.Locale;

import net.zendezo.NetUtils2;

/**
 * NetworkSDK helpers (smallest form with the member RetryHandler uses; other areas own the rest).
 */
public final class NetworkSdkContext {
    public static void logFormat(String format, Object... args) {
        NetUtils2.logDebug("Retry", String.format(Locale.US, format, args));
    }
}
