package cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The network SDK's per-network caches; they are cleared when the network changes.
 */
public final class CacheStore {
    public static final ConcurrentHashMap primary = new ConcurrentHashMap();
    public static final ConcurrentHashMap secondary = new ConcurrentHashMap();
}
