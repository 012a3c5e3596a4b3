// Stand-in for the analytics (vcode) SDK's test switches, only the member NetUtils2 calls.
package com.vivo.vcode.tests;

public final class TestUtil {
    public static volatile boolean logSensitiveTestMode;

    public static boolean isLogSensitiveTestMode() {
        return logSensitiveTestMode;
    }
}
