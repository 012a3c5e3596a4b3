/*
 * Holds a key string and a value string, both starting empty, plus a lock object and the
 * application context that is read from NetworkSdkContext at construction.
 */
package app.sysinfo;

import android.content.Context;

import sdk.NetworkSdkContext;

public final class ConfigCache {
    public static ConfigCache instance;
    public String cacheKey = "";
    public String cacheValue = "";
    public final Object lock = new Object();
    public final Context appContext = NetworkSdkContext.appContext;
}
