/*
 * Stand-in for the analytics SDK's configuration front (com.vivo.vcode.TrackerConfig), which is not
 * served on Maven Central: the enable switch and the init call with the app's identifier source.
 */
package com.vivo.vcode;

import android.content.Context;

import com.vivo.vcodeimpl.identifier.IIdentifier;

public final class TrackerConfig {
    private static volatile boolean sEnabled;
    private static volatile Context sContext;
    private static volatile IIdentifier sIdentifier;

    private TrackerConfig() {
    }

    public static void setTrackerEnable(boolean enable) {
        sEnabled = enable;
    }

    public static boolean isTrackerEnabled() {
        return sEnabled;
    }

    /**
     * Keeps the context and the identifier source; the events themselves go to Tracker.
     */
    public static void init(Context context, boolean isDebug, IIdentifier identifier) {
        sContext = context;
        sIdentifier = identifier;
    }

    /** The identifier source given at init, or null before init. */
    public static IIdentifier getIdentifier() {
        return sIdentifier;
    }

    public static boolean isInited() {
        return sContext != null;
    }
}
