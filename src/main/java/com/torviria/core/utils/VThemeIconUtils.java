package com.torviria.core.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * The ROM theme's system colours, fillet and corner levels, and how widgets follow them.
 * The theme settings belong to the ROM: here they are the static values below, which a host may
 * set; refreshSystemValues and refreshCornerSettings keep the derived values in step with them.
 */
public final class VThemeIconUtils {
    /** Whether the theme's system colour is on. */
    public static boolean enabled = false;
    /** The system palette: index 1 the night main colour, 2 the day main colour, 6 and 12 the accents. */
    public static int[] systemColors = null;
    public static int filletLevel = 1;
    public static int cornerLevel = -1;
    public static int cornerRadius = -1;
    /** The ROM 13 system colour; -1 when there is none. */
    public static int systemColorRom13 = -1;

    private static final int DEFAULT_MAIN_COLOR = Color.parseColor("#579CF8");

    private VThemeIconUtils() {
    }

    /** Keeps the ROM 13 colour in step with the palette: its day main colour while the theme colour is on. */
    public static void refreshSystemValues() {
        systemColorRom13 = enabled && systemColors != null && systemColors.length > 2 ? systemColors[2] : -1;
    }

    /** The corner level follows the fillet level; with no level the theme radius is not used. */
    public static void refreshCornerSettings() {
        if (cornerLevel == -1 && filletLevel >= 0) {
            cornerLevel = filletLevel;
        }
    }

    /** The theme's accent colour (android:colorAccent), or the library blue. */
    public static int getThemeMainColor(Context context) {
        if (context == null) {
            return DEFAULT_MAIN_COLOR;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        try {
            return a.getColor(0, DEFAULT_MAIN_COLOR);
        } finally {
            a.recycle();
        }
    }

    public static int getThemeColor(Context context) {
        return getThemeMainColor(context);
    }

    /** A colour as the theme shows it: opaque colours unchanged, translucent ones made opaque. */
    public static int adjustColor(int color) {
        return Color.alpha(color) == 0 ? color : color | 0xFF000000;
    }

    /** A palette whose main colours are grey (no hue), where white text would not read. */
    public static boolean isSpecialPalette(int[] colors) {
        if (colors == null || colors.length < 3) {
            return false;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(colors[2], hsv);
        return hsv[1] < 0.1f;
    }

    /**
     * Tells the widget which colours to use: its defaults when it does not follow the system colour
     * or the theme colour is off, the ROM 13 colour below ROM 14, else the day or night palette.
     */
    public static void applySystemColor(Context context, boolean followSystemColor, ISystemColorRom14 callback) {
        if (callback == null) {
            return;
        }
        float romVersion = RomVersionUtils.getRomVersion(context);
        if (!followSystemColor) {
            callback.setViewDefaultColor();
        } else if (romVersion < 14.0f) {
            callback.setSystemColorRom13AndLess(romVersion);
        } else if (!enabled || systemColors == null) {
            callback.setViewDefaultColor();
        } else if (NightModeUtils.isNightMode(context)) {
            callback.setSystemColorNightModeRom14(systemColors);
        } else {
            callback.setSystemColorByDayModeRom14(systemColors);
        }
    }

    public static void registerSystemColorCallback(Context context, boolean followSystemColor, ISystemColorRom14 callback) {
        applySystemColor(context, followSystemColor, callback);
    }

    /** What a widget does for each source of its colours. */
    public interface ISystemColorRom14 {
        default void setMyDynamicColor() {
        }

        default void setMyDynamicColorNightMode() {
        }

        void setSystemColorByDayModeRom14(int[] colors);

        void setSystemColorNightModeRom14(int[] colors);

        void setSystemColorRom13AndLess(float romVersion);

        void setViewDefaultColor();
    }
}
