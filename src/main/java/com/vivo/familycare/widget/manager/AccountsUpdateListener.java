/*
 * Account listener that passes each updated account array, unchanged, to
 * AccountManager.onBBKAccountsUpdate.
 */
package com.vivo.familycare.widget.manager;

import android.accounts.Account;

import com.evmerel.account.base.OnBBKAccountsUpdateListener;

public final class AccountsUpdateListener implements OnBBKAccountsUpdateListener {

    @Override
    public final void onAccountsUpdated(Account[] it) {
        AccountManager.onBBKAccountsUpdate(it);
    }
}
