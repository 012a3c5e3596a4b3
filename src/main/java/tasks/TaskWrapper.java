/*
 * Holds the runnable that carries a config fetch and its type reference until doWork calls
 * execute.
 */
package tasks;

import app.upload.NamedRunnable;
import types.TypeReference;

public final class TaskWrapper {
    /** Runs a config fetch as a Dispatcher job. */
    public static final class Job extends NamedRunnable {
        public final ConfigFetchTask task;
        public final TypeReference typeReference;

        public Job(ConfigFetchTask task, TypeReference typeReference) {
            super("v-fetch-config");
            this.task = task;
            this.typeReference = typeReference;
        }

        /**
         * Outcomes go to the task's result callback; nothing is returned here.
         */
        @Override
        public void doWork() {
            task.execute(typeReference);
        }
    }
}
