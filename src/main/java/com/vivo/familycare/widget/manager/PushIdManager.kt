package com.vivo.familycare.widget.manager

import com.vivo.familycare.widget.util.CommonUtil

object PushIdManager {

    var mPushChannel: String? = null
        private set
    private var mPushId: String? = null

    /**
     * With isVivoPhone true and an account logged in, the account openid replaces the cached id.
     * Otherwise the last cached value is returned, which may be null.
     */
    val pushId: String?
        get() {
            if (CommonUtil.isVivoPhone() && AccountManager.getAccountLoginState()) {
                mPushId = AccountManager.accountOpenid
            }
            return mPushId
        }
}
