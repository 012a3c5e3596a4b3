package storage;

import android.content.Context;

import app.dns.DnsConfig;
import target.MultiHostTarget;

/**
 * Names where a target's record is kept: the key of the record cache (the Dispatcher's
 * SingleUploader map and the dns_host table) for the target's current host.
 */
public final class DnsStore {
    public final Context context;
    public final DnsConfig config;

    public DnsStore(Context context, DnsConfig config) {
        this.context = context;
        this.config = config;
    }

    public String create(MultiHostTarget target) {
        return target.getHost();
    }
}
