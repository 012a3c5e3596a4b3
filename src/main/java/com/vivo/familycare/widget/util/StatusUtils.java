/*
 * Holds one process-wide resource download status behind a static getter and setter. The status is
 * zero until set, and the INSTANCE singleton carries no state.
 */
package com.vivo.familycare.widget.util;

public final class StatusUtils {
    private static int resourceDownloadStatus;

    public static int getResourceDownloadStatus() {
        return resourceDownloadStatus;
    }

    public static void setResourceDownloadStatus(int status) {
        resourceDownloadStatus = status;
    }

    private StatusUtils() {
    }

    static {
        INSTANCE = new StatusUtils();
    }

    public static final StatusUtils INSTANCE;
}
