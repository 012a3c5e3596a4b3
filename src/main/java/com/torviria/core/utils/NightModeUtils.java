package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Night mode and resource lookups by name.
 */
public final class NightModeUtils {
    private NightModeUtils() {
    }

    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The id of a resource by name, type and package; 0 when absent. */
    public static int getResId(String name, Context context, String type, String pkg) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, pkg);
    }

    public static int getIdentifier(String name, Context context, String type, String pkg) {
        return getResId(name, context, type, pkg);
    }

    /** The library's own resources serve unless the ROM supplies its system ones (ROM 13 and later). */
    public static boolean useDefaultContext(Context context) {
        return RomVersionUtils.getRomVersion(context) < 13.0f;
    }

    public static boolean useSystemResources(Context context) {
        return context != null && RomVersionUtils.getRomVersion(context) >= 13.0f;
    }
}
