/*
 * Logs the current bind-push state and initialises PushManagerImpl with the application context
 * unless that state is 1 or 2. In either of those states a call does nothing beyond the log.
 */
package com.vivo.familycare.widget.util;

import com.vivo.common.util.FCWLogUtil;
import com.vivo.familycare.widget.CommonOperation;
import com.vivo.familycare.widget.manager.PushManagerImpl;

public final class NetUtils {
    private NetUtils() {
    }

    public static void pushManagerInit() {
        FCWLogUtil.INSTANCE.d("FCW.NetUtils", "pushManagerInit mBindPushState = " + PushManagerImpl.INSTANCE.getMBindPushState());
        // For example, state 0 or 3 leads to init, while state 1 or 2 skips it.
        if (PushManagerImpl.INSTANCE.getMBindPushState() != 1 && PushManagerImpl.INSTANCE.getMBindPushState() != 2) {
            PushManagerImpl.INSTANCE.init(CommonOperation.INSTANCE.getApplicationContext());
        }
    }

    public static final NetUtils INSTANCE;

    static {
        INSTANCE = new NetUtils();
    }
}
