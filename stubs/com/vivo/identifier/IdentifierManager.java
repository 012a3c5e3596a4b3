/*
 * Stand-in for the device identifier service front (com.vivo.identifier.IdentifierManager), which is
 * not served on Maven Central. The VAID is the device setting standin.identifier.vaid (a system
 * property a run sets); without it there is none (null), as on a device without the service.
 */
package com.vivo.identifier;

import android.content.Context;

public final class IdentifierManager {
    private IdentifierManager() {
    }

    public static String getVAID(Context context) {
        return System.getProperty("standin.identifier.vaid");
    }
}
