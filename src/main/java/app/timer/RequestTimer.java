/*
 * Holds one process-wide map of pending request tasks keyed by integer, plus a handler on its own
 * background thread. Both are built in the holder's static block before INSTANCE is assigned, and
 * TimerHandler takes tasks out of the map.
 */
package app.timer;

import android.os.HandlerThread;

import java.util.concurrent.ConcurrentHashMap;

public final class RequestTimer {
    public ConcurrentHashMap tasks;
    public TimerHandler handler;

    public static final class Holder {
        public static final RequestTimer INSTANCE;

        static {
            RequestTimer timer = new RequestTimer();
            timer.tasks = new ConcurrentHashMap<Integer, TypePair<?, ?>>();
            HandlerThread thread = new HandlerThread("request_timer_task——thread");
            thread.start();
            timer.handler = new TimerHandler(timer, thread.getLooper());
            INSTANCE = timer;
        }
    }
}
