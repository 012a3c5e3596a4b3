package app.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the network SDK's background jobs, each on a pool thread named after its request.
 */
public final class AsyncTaskRunner {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public static final class TaskRequest {
        public String name;
        public Runnable runnable;
    }

    public static void execute(TaskRequest request) {
        executor.execute(() -> {
            Thread.currentThread().setName(request.name);
            request.runnable.run();
        });
    }
}
