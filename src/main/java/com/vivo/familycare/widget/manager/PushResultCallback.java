/*
 * Callback that forwards a subscription state code to PushManagerImpl.handleSubscribeState,
 * together with the stored target cast to Context.
 */
package com.vivo.familycare.widget.manager;

import android.content.Context;

import g2.n_2;

public final class PushResultCallback implements r0.a_2, n_2.b_2 {
    public final Object target;

    public PushResultCallback() {
        // Method a casts target to Context, so the value stored here must be a Context or the cast
        // throws ClassCastException.
        target = n_2.a;
    }

    public PushResultCallback(Context context) {
        target = context;
    }

    @Override
    public void a(int state) {
        PushManagerImpl.handleSubscribeState((Context) target, state);
    }
}
