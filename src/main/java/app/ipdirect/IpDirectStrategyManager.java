/*
 * A process-wide map from each domain to its list of IPs for direct connection, created lazily
 * with double-checked locking.
 */
package app.ipdirect;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The IP-direct strategy: for each domain, the IPs to connect to directly.
 */
public final class IpDirectStrategyManager {
    /**
     * Volatile so that a thread which sees a non-null instance also sees it fully built.
     */
    public static volatile IpDirectStrategyManager instance;
    public final Map<String, ArrayList<String>> ipDirectMap = new ConcurrentHashMap<>();

    public static IpDirectStrategyManager getInstance() {
        if (instance == null) {
            synchronized (IpDirectStrategyManager.class) {
                if (instance == null) {
                    instance = new IpDirectStrategyManager();
                }
            }
        }
        return instance;
    }
}
