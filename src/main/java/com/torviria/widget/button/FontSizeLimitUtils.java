package com.torviria.widget.button;

import com.torviria.core.utils.RomVersionUtils;

/**
 * The font scale cap of each font size level, from the ROM's ";"-separated level table
 * (persist.vivo.font_size_level); sysLevels caches the parsed table.
 */
public final class FontSizeLimitUtils {
    public static float[] sysLevels;

    private FontSizeLimitUtils() {
    }

    /** The ROM's level table, or null when the ROM has none. */
    public static String getSysLevel() {
        return RomVersionUtils.getSystemProperty("persist.vivo.font_size_level", null);
    }
}
