package collect;

import android.content.Context;

import app.dns.DnsConfig;
import storage.DnsStore;

/**
 * The client's statistics collector. It reports only when the analytics SDK is found (sdkFound).
 */
public final class DefaultCollector {
    public DnsConfig config;
    public DnsStore store;
    public Context context;
    public boolean sdkFound;
}
