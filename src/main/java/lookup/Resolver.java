package lookup;

/**
 * What a lookup is built from: the loaded app.dns.DnsConfig and the storage.DnsStore (also named
 * resolve.Resolver and C0.c_2 by some callers).
 */
public final class Resolver {
    public Object config;
    public Object store;
}
