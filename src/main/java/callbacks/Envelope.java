package callbacks;

import app.dns.DnsConfig;

/** The config a request runs with and its kind: 1 config fetch, 2 host lookup. */
public final class Envelope {
    public final DnsConfig config;
    public final int kind;

    public Envelope(DnsConfig config, int kind) {
        this.config = config;
        this.kind = kind;
    }
}
