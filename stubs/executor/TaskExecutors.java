/*
 * Stand-in for the push SDK's executor.TaskExecutors: one background thread for SDK work such as
 * the subscribe-state query.
 */
package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TaskExecutors {
    public static final Executor background = Executors.newSingleThreadExecutor();

    private TaskExecutors() {
    }
}
