package app.task;

import app.connection.ConnectionPool;
import cache.CacheStore;

/**
 * Runs when BC1013 switches a model off: kind 1 (connection multiplexing) closes the pooled
 * connections, kind 0 (optimal routing) forgets the cached routes.
 */
public final class ToggleTask implements Runnable {
    public final int kind;

    public ToggleTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ConnectionPool.Holder.instance.pool.evictAll();
        } else {
            CacheStore.primary.clear();
            CacheStore.secondary.clear();
        }
    }
}
