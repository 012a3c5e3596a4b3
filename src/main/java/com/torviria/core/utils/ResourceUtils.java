/*
 * Wraps colour and string lookups so that any exception, such as a missing resource or a null
 * context, is logged with the id in hex and becomes 0 or an empty string.
 */
package com.torviria.core.utils;

import android.content.Context;

/**
 * Colour and string lookups that tolerate missing resources.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static boolean isValidResId(int resId) {
        // Tests the top byte, which holds the package id: 0x7F010001 >>> 24 is 0x7F and passes. 0,
        // or any id below 0x01000000, fails.
        return (resId >>> 24) != 0;
    }

    public static boolean isResourceValid(int resId) {
        return isValidResId(resId);
    }

    public static int getColor(Context context, int resId) {
        try {
            return context.getResources().getColor(resId, context.getTheme());
        } catch (Exception e) {
            BlurLog.logError("ResourceUtils", "getColor " + Integer.toHexString(resId), e);
            return 0;
        }
    }

    public static String getString(Context context, int resId) {
        try {
            return context.getString(resId);
        } catch (Exception e) {
            BlurLog.logError("ResourceUtils", "getString " + Integer.toHexString(resId), e);
            return "";
        }
    }
}
