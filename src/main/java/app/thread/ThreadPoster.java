package app.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts a task to the given handler, or to the main thread when there is none.
 */
public final class ThreadPoster {
    public static void post(Context context, Handler handler, Runnable task) {
        if (handler == null) {
            handler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
        }
        handler.post(task);
    }
}
