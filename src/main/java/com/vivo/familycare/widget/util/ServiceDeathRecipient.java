/*
 * Binder death callback that calls ServiceUtils.rebindAfterServiceDeath when the linked binder
 * dies.
 */
package com.vivo.familycare.widget.util;

import android.os.IBinder;

public final class ServiceDeathRecipient implements IBinder.DeathRecipient {

    @Override
    public final void binderDied() {
        ServiceUtils.rebindAfterServiceDeath();
    }
}
