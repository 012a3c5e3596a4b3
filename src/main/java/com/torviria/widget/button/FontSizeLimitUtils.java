package com.torviria.widget.button;

/**
 * The font scale cap of each font size level; sysLevels caches the parsed table. The ROM may
 * supply the table as a ";"-separated string; without one the button uses its built-in table.
 */
public final class FontSizeLimitUtils {
    public static float[] sysLevels;
    /** The ROM's level table, when the ROM supplies one. */
    public static String romLevels;

    private FontSizeLimitUtils() {
    }

    public static String getSysLevel() {
        return romLevels;
    }
}
