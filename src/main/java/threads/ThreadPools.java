package threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool that runs timer tasks.
 */
public final class ThreadPools {
    public static final ExecutorService executor = Executors.newCachedThreadPool();
}
