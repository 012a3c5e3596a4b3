/*
 * Stand-in for the push SDK's config.CoreConfigManager: the app store and the SDK's int flags
 * (flag 32: whether the SDK may create its notification channel; unset reads 0).
 */
package config;

import android.util.SparseIntArray;

import client.LocalAppStore;

public final class CoreConfigManager {
    public final SparseIntArray flags = new SparseIntArray();
    private final LocalAppStore appStore = new LocalAppStore();

    private CoreConfigManager() {
    }

    public LocalAppStore getAppStore() {
        return appStore;
    }

    public static final class Holder {
        public static final CoreConfigManager INSTANCE = new CoreConfigManager();
    }
}
