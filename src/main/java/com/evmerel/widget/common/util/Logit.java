/*
 * Tags are prefixed with the base package when one is set. sLogEnable changes only in
 * checkLogEnable, so after setting sHostLogEnable or sDebugOn the caller must call checkLogEnable
 * before d and i follow the new setting.
 */
package com.evmerel.widget.common.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 微件公共库日志：d/i只在宿主打开日志或调试开关打开时输出，w/e总是输出
 */
public final class Logit {

    /**
     * 宿主(launcher)下发的日志开关
     */
    public static boolean sHostLogEnable = false;

    /**
     * 调试开关
     */
    public static boolean sDebugOn = false;

    /**
     * Volatile so that a change made by checkLogEnable is seen by every logging thread.
     */
    public static volatile boolean sLogEnable = false;

    public static String sBasePackage;

    public static void setBasePackage(String basePackage) {
        sBasePackage = basePackage;
    }

    public static void checkLogEnable() {
        sLogEnable = sHostLogEnable || sDebugOn;
    }

    private static String makeTag(String tag) {
        // With base package com.x and tag Main the tag becomes com.x_Main; a null or empty base
        // leaves the tag unchanged.
        return TextUtils.isEmpty(sBasePackage) ? tag : sBasePackage + "_" + tag;
    }

    public static void d(String tag, String msg) {
        if (sLogEnable) {
            Log.d(makeTag(tag), msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (sLogEnable) {
            Log.d(makeTag(tag), msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnable) {
            Log.i(makeTag(tag), msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(makeTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(makeTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(makeTag(tag), msg, tr);
    }
}
