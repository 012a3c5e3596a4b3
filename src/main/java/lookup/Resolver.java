package lookup;

/**
 * What a lookup is built from: the loaded app.dns.DnsConfig and the storage.DnsStore.
 */
public final class Resolver {
    public Object config;
    public Object store;
}
