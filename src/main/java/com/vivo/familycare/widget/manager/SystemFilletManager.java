/*
 * Singleton that reports the system fillet level; that level is read from theme icon values only
 * on OS 4.0.
 */
package com.vivo.familycare.widget.manager;

import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.common.util.DeviceUtil;

public final class SystemFilletManager {

    public static final SystemFilletManager INSTANCE = new SystemFilletManager();

    static {
        // Calls filletLevel once when the class loads, so on OS 4.0 the theme icon values are
        // refreshed before any caller asks; the returned level is not stored.
        INSTANCE.filletLevel();
    }

    /**
     * Fillet level from the theme icon settings on OS 4.0, otherwise 1.
     */
    public final int filletLevel() {
        int level = 1;
        if (DeviceUtil.INSTANCE.isOS4_0()) {
            // The refresh runs before filletLevel is read so the value reflects the current system
            // setting rather than an earlier one.
            VThemeIconUtils.refreshSystemValues();
            level = VThemeIconUtils.filletLevel;
        }
        return level;
    }

    private SystemFilletManager() {
    }
}
