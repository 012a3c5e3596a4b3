package com.torviria.core.utils;

/**
 * Stand-in for the ROM's compatibility mode (its plain-Android look). This host runs the ROM's own
 * look unless a host sets compatMode.
 */
public final class DeviceUtils {
    public static boolean compatMode = false;

    private DeviceUtils() {
    }

    public static boolean isCompatMode() {
        return compatMode;
    }
}
