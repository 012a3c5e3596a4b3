/*
 * Stand-in for the push SDK's util.NotificationHelper: holds the NotificationManager that the SDK
 * caches under the class lock.
 */
package util;

import android.app.NotificationManager;

public final class NotificationHelper {
    public static NotificationManager manager;

    private NotificationHelper() {
    }
}
