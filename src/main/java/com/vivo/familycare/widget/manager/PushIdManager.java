/*
 * Singleton whose push channel and push id sit in static fields shared by every caller. No shown
 * code sets mPushChannel, so its getter returns whatever other code has stored there.
 */
package com.vivo.familycare.widget.manager;

import com.vivo.familycare.widget.util.CommonUtil;

public final class PushIdManager {


    public static final PushIdManager INSTANCE;

    private static String mPushChannel;
    private static String mPushId;

    public final String getMPushChannel() {
        return mPushChannel;
    }

    public final String getPushId() {
        if (CommonUtil.INSTANCE.isVivoPhone() && AccountManager.INSTANCE.getAccountLoginState()) {
            // The open id overwrites the cached id, so a later call made while logged out still
            // returns it; with no earlier login the result is null.
            mPushId = AccountManager.INSTANCE.getAccountOpenid();
        }
        return mPushId;
    }

    private PushIdManager() {

    }

    static {
        INSTANCE = new PushIdManager();
    }
}
