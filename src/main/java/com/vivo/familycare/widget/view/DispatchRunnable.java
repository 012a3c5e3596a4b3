/*
 * Runnable that routes to a handler chosen by kind, casting the untyped target to match. Kinds 0
 * to 2 call static hooks on FrameAnimImageView, WidgetRootRelativeLayout1 and WidgetViewPager.
 * Kind 3 runs a loop over a TaskQueue that disposes entries once they have been ready for too long
 * or there are too many, and sleeps in between. Any other kind passes the target as a String to
 * ReceiveMsgManager.handleMessage.
 */
package com.vivo.familycare.widget.view;

import com.vivo.notification.manager.ReceiveMsgManager;

import h2.Disposer;
import j2.QueueEntry;
import j2.TaskQueue;

import java.util.ArrayDeque;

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
                // Each pass scans the queue under its lock: entries whose computeDelay is still
                // positive count as waiting, and among the ready ones the entry queued longest is
                // tracked as oldest.
                TaskQueue taskQueue = (TaskQueue) this.target;
                while (true) {
                    long nanoTime = System.nanoTime();
                    long waitNanos;
                    computeWait:
                    {
                        QueueEntry oldest;
                        synchronized (taskQueue) {
                            oldest = null;
                            long max = Long.MIN_VALUE;
                            int readyCount = 0;
                            int waitingCount = 0;
                            for (QueueEntry entry : (ArrayDeque<QueueEntry>) taskQueue.queue) {
                                if (taskQueue.computeDelay(entry, nanoTime) > 0) {
                                    waitingCount++;
                                    continue;
                                }
                                readyCount++;
                                long idleTimeNs = nanoTime - entry.queuedAt;
                                if (idleTimeNs > max) {
                                    oldest = entry;
                                    max = idleTimeNs;
                                }
                            }
                            waitNanos = taskQueue.maxDelay;
                            // With no eviction needed, ready entries mean a sleep of maxDelay
                            // minus the oldest's idle time (for example, 5,000,000 ns minus
                            // 2,000,000 ns gives 3 ms); waiting entries alone mean sleeping the
                            // full maxDelay.
                            if (max < waitNanos && readyCount <= taskQueue.limit) {
                                if (readyCount > 0) {
                                    waitNanos -= max;
                                    break computeWait;
                                }
                                if (waitingCount > 0) {
                                    break computeWait;
                                }
                                // With nothing queued, scheduled is cleared inside the same lock
                                // that covered the scan, and -1 ends the loop.
                                taskQueue.scheduled = false;
                                waitNanos = -1;
                                break computeWait;
                            }
                            // the oldest ready entry is evicted outside the lock
                            taskQueue.queue.remove(oldest);
                        }
                        Disposer.dispose(oldest.resource);
                        // Zero skips the sleep, so the queue is rescanned at once after an
                        // eviction.
                        waitNanos = 0;
                    }
                    if (waitNanos == -1) {
                        return;
                    }
                    if (waitNanos > 0) {
                        // Object.wait takes whole milliseconds plus 0 to 999,999 extra
                        // nanoseconds, so the wait is split that way.
                        long ms = waitNanos / 1000000L;
                        long remainder = waitNanos - 1000000L * ms;
                        synchronized (taskQueue) {
                            int nanos = (int) remainder;
                            try {
                                // The wait happens while holding the queue's monitor, so a notify
                                // on it wakes the loop early; an interrupt is ignored and simply
                                // triggers another scan.
                                taskQueue.wait(ms, nanos);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            default:
                ReceiveMsgManager.handleMessage((String) this.target);
                return;
        }
    }
}
