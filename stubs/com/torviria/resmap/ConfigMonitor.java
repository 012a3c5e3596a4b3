package com.torviria.resmap;

import android.app.Dialog;

/**
 * Stand-in for the resource-mapping library's configuration monitor, which re-maps shown dialogs
 * when the device configuration changes. With no mapping there is nothing to refresh; it only
 * keeps the count of dialogs created.
 */
public final class ConfigMonitor {
    private static final ConfigMonitor INSTANCE = new ConfigMonitor();
    private int dialogCount;

    private ConfigMonitor() {
    }

    public static ConfigMonitor get() {
        return INSTANCE;
    }

    public void onDialogCreate(Dialog dialog) {
        if (dialog != null) {
            dialogCount++;
        }
    }

    public void refreshConfig() {
    }

    public int getDialogCount() {
        return dialogCount;
    }
}
