/*
 * Runs request tasks for RequestTimer. A message's what value is the task key; if that key is
 * still in the timer's map, the task is removed and handed to the shared executor as a
 * ConfigUpdateTask with argument 1.
 */
package app.timer;

import threads.ThreadPools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dns.ConfigUpdateTask;

public final class TimerHandler extends Handler {
    public final RequestTimer timer;

    public TimerHandler(RequestTimer requestTimer, Looper looper) {
        super(looper);
        timer = requestTimer;
    }

    @Override
    public final void handleMessage(Message msg) {
        int taskKey = msg.what;
        RequestTimer timer = this.timer;
        // If the key is gone by the time the message arrives, nothing runs.
        if (timer.tasks.containsKey(taskKey)) {
            TypePair<?, ?> task = (TypePair<?, ?>) timer.tasks.remove(taskKey);
            ThreadPools.executor.execute(new ConfigUpdateTask(task, 1));
        }
    }
}
