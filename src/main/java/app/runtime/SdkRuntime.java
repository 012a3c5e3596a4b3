package app.runtime;

import android.content.Context;

/**
 * The context the network SDK runs its posted tasks with.
 */
public final class SdkRuntime {
    public static Context context;
}
