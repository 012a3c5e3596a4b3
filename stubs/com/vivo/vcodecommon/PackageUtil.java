package com.vivo.vcodecommon;

import android.content.Context;

/**
 * Stand-in for the analytics (vcode) SDK: the module id of the running app, which is its package name.
 */
public final class PackageUtil {
    public static String getMyModuleId(Context context) {
        return context.getPackageName();
    }
}
