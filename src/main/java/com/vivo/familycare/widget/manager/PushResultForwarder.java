/*
 * Callback that passes each bind result state straight to PushManagerImpl.handleBindResult.
 */
package com.vivo.familycare.widget.manager;

public final class PushResultForwarder implements r0.a_2 {

    @Override
    public final void a(int state) {
        PushManagerImpl.handleBindResult(state);
    }
}
