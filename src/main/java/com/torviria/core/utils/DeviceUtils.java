package com.torviria.core.utils;

/**
 * The ROM's compatibility mode (the plain-Android look), set by the property persist.vivo.compat_mode.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isCompatMode() {
        return "1".equals(RomVersionUtils.getSystemProperty("persist.vivo.compat_mode", "0"));
    }
}
