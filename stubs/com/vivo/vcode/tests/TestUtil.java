// Stand-in for the analytics (vcode) SDK's test switches, only the member its callers use.
package com.vivo.vcode.tests;

public final class TestUtil {
    public static volatile boolean logSensitiveTestMode;

    public static boolean isLogSensitiveTestMode() {
        return logSensitiveTestMode;
    }
}
