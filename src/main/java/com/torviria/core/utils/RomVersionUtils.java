package com.torviria.core.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The ROM version the widgets branch on (13, 13.5, 14, 15) and system properties.
 * The version is the device's android.os.FtBuild.getRomVersion(), as the app reads it; a device
 * without it counts as ROM 0.
 */
public final class RomVersionUtils {
    private static float sRomVersion = -1f;

    private RomVersionUtils() {
    }

    public static float getRomVersion() {
        if (sRomVersion < 0f) {
            try {
                sRomVersion = (Float) Class.forName("android.os.FtBuild").getMethod("getRomVersion").invoke(null);
            } catch (Exception e) {
                sRomVersion = 0f;
            }
        }
        return sRomVersion;
    }

    public static float getRomVersion(Context context) {
        return getRomVersion();
    }

    public static float getRomVersionNumber(Context context) {
        return getRomVersion();
    }

    /** Reads a system property through android.os.SystemProperties; def when unset or unreadable. */
    public static String getSystemProperty(String key, String def) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty((String) value) ? def : (String) value;
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isNightMode(Context context) {
        return NightModeUtils.isNightMode(context);
    }

    /** Night mode draws the button shadow with a higher alpha. */
    public static boolean useHigherShadowAlpha(Context context) {
        return isNightMode(context);
    }
}
