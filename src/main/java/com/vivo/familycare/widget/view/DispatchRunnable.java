package com.vivo.familycare.widget.view;

import com.vivo.notification.manager.ReceiveMsgManager;

import okhttp3.internal.connection.RealConnectionPool;

/**
 * Kinds 0 to 3 dispatch view or queue work. Any other kind treats target as a String message for
 * ReceiveMsgManager.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FrameAnimImageView.notifyListenerVisible((FrameAnimImageView) this.target);
                return;
            case 1:
                WidgetRootRelativeLayout1.handleDetachedFromWindow((WidgetRootRelativeLayout1) this.target);
                return;
            case 2:
                WidgetViewPager.reportHorizontalSliding((WidgetViewPager) this.target);
                return;
            case 3:
                // Worker loop of OkHttp's connection pool: cleanup evicts idle connections and
                // returns how long to sleep until one could be evicted, or -1 once none is left.
                RealConnectionPool taskQueue = (RealConnectionPool) this.target;
                while (true) {
                    long waitNanos = taskQueue.cleanup(System.nanoTime());
                    if (waitNanos == -1) {
                        return;
                    }
                    if (waitNanos > 0) {
                        // wait takes milliseconds plus 0 to 999999 nanoseconds. 2,500,000 ns
                        // becomes 2 ms and 500,000 ns.
                        long ms = waitNanos / 1000000L;
                        long remainder = waitNanos - 1000000L * ms;
                        synchronized (taskQueue) {
                            int nanos = (int) remainder;
                            try {
                                // wait releases the lock while sleeping. An early wake-up or an
                                // interrupt just leads to another scan.
                                taskQueue.wait(ms, nanos);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            // Case 3 leaves only through its return, so it never falls into this branch.
            default:
                ReceiveMsgManager.handleMessage((String) this.target);
                return;
        }
    }
}
