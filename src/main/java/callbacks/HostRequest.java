package callbacks;

import app.dns.DnsConfig;
import storage.DnsStore;
import target.MultiHostTarget;

/**
 * One host lookup. A blocked request (host not in the config's list) is resolved by local DNS
 * only.
 */
public final class HostRequest extends MultiHostTarget {
    public final Envelope envelope;
    public final int mode;
    public boolean blocked;

    public HostRequest(Envelope envelope, int mode, String host, DnsStore store, DnsConfig config) {
        super(host, config, store);
        this.envelope = envelope;
        this.mode = mode;
    }
}
