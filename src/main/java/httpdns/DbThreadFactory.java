/*
 * Creates daemon threads named v-db-work, so pending database work does not hold up JVM shutdown.
 */
package httpdns;

import java.util.concurrent.ThreadFactory;

public final class DbThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable r) {
        final Thread thread = new Thread(r, "v-db-work");
        thread.setDaemon(true);
        return thread;
    }
}
