package com.vivo.vcodecommon;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the analytics (vcode) SDK: database file names per process. The main process uses the base name; another process puts
 * its name suffix in front, so processes do not share a file.
 */
public final class SystemUtil {
    public static String getProcessDBName(Context context, String baseName) {
        String process = Application.getProcessName();
        if (process == null || context == null || process.equals(context.getPackageName())) {
            return baseName;
        }
        int colon = process.lastIndexOf(':');
        return (colon >= 0 ? process.substring(colon + 1) : process.replace('.', '_')) + "_" + baseName;
    }
}
