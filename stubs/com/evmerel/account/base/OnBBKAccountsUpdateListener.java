/*
 * Stand-in for the account SDK's change callback (com.evmerel.account.base), which is not served on
 * Maven Central. BBKAccountManager calls it with the accounts now signed in.
 */
package com.evmerel.account.base;

import android.accounts.Account;

public interface OnBBKAccountsUpdateListener {
    void onAccountsUpdated(Account[] accounts);
}
