/*
 * Stand-in for the push SDK's core.TaskRunner: runs SDK callbacks on the main thread.
 */
package core;

import android.os.Handler;
import android.os.Looper;

public final class TaskRunner {
    private TaskRunner() {
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
