package com.vivo.vcode.tests;

/**
 * Stand-in for the analytics (vcode) SDK: its test switches. Sensitive values are logged only when the system property
 * "vcode.log.sensitive" is "true".
 */
public final class TestUtil {
    public static boolean isLogSensitiveTestMode() {
        return Boolean.getBoolean("vcode.log.sensitive");
    }
}
