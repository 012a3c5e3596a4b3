/*
 * Stand-in for the account SDK's BBKAccountManager (com.evmerel.account.base), which is not served
 * on Maven Central. No sign-in service is rebuilt: the signed-in account is read from system
 * properties that a run or test sets, on every call:
 *   standin.account.login   "true" when signed in
 *   standin.account.openid, standin.account.uuid, standin.account.token, standin.account.phone,
 *   standin.account.name (plain user name), standin.account.name.masked (masked user name)
 * A signed-out account answers "" for each value. After changing them, a run calls
 * notifyAccountsUpdated() to deliver the SDK's change callback.
 */
package com.evmerel.account.base;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BBKAccountManager {
    public static final String ACCOUNT_TYPE = "com.evmerel.account";
    private static final BBKAccountManager sInstance = new BBKAccountManager();
    private static boolean sSecuritySDKEnable = true;

    private final List<OnBBKAccountsUpdateListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;

    private BBKAccountManager() {
    }

    public static BBKAccountManager getInstance() {
        return sInstance;
    }

    public static void setSecuritySDKEnable(boolean enable) {
        sSecuritySDKEnable = enable;
    }

    public void init(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public boolean isLogin() {
        return Boolean.parseBoolean(System.getProperty("standin.account.login", "false"));
    }

    private String value(String key) {
        String value = isLogin() ? System.getProperty("standin.account." + key, "") : "";
        Log.d("AccountStandIn", "read " + key + ": " + value);
        return value;
    }

    public String getOpenid() {
        return value("openid");
    }

    public String getUuid() {
        return value("uuid");
    }

    public String getvivoToken() {
        return value("token");
    }

    public String getPhonenum() {
        return value("phone");
    }

    public String getUserName(boolean masked) {
        return value(masked ? "name.masked" : "name");
    }

    /**
     * A listener registered twice is told once.
     */
    public void registBBKAccountsUpdateListener(OnBBKAccountsUpdateListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Tells every listener the accounts now signed in: one account named by the uuid (or openid),
     * or none when signed out.
     */
    public void notifyAccountsUpdated() {
        Account[] accounts = isLogin()
                ? new Account[]{new Account(getUuid().isEmpty() ? getOpenid() : getUuid(), ACCOUNT_TYPE)}
                : new Account[0];
        for (OnBBKAccountsUpdateListener listener : mListeners) {
            listener.onAccountsUpdated(accounts);
        }
    }
}
