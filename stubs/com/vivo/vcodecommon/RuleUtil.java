package com.vivo.vcodecommon;

/**
 * Stand-in for the analytics (vcode) SDK: builds a log tag from a class name.
 */
public final class RuleUtil {
    public static String genTag(Class<?> type) {
        return "VCode." + type.getSimpleName();
    }
}
