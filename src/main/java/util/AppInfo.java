/*
 * Keeps the host app's package name, read at construction. It offers two ways to find the current
 * process name: reading /proc/self/cmdline, or matching this pid among the ActivityManager's
 * running processes.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Package and process names of the host app.
 */
public final class AppInfo {
    public final Context context;
    public final Object lock = new Object();
    public String packageName;
    public String processName;

    public AppInfo(Context context) {
        this.context = context;
        this.packageName = context.getPackageName();
    }

    /** The name in /proc/self/cmdline, or "" when it can't be read. */
    public static String readProcessName() {
        byte[] buffer = new byte[256];
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            int length = in.read(buffer);
            int end = 0;
            // cmdline is NUL separated, so the first NUL ends the name; a read of -1 leaves end at
            // 0 and gives an empty string, and names longer than 256 bytes are cut.
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (IOException e) {
            return "";
        }
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Returned when the service or its process list is missing, or when no entry has this pid.
        return "";
    }
}
