/*
 * Runnable whose run posts the login notification through the AccountManager login-initialisation
 * helper.
 */
package com.vivo.familycare.widget.manager;

public final class AccountInitRunnable implements Runnable {

    @Override
    public final void run() {
        AccountManager$initAccountDataAfterLogin$1.postLoginNotification();
    }
}
