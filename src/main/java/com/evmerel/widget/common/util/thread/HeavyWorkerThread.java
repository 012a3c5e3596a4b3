/*
 * Keeps one lazily created HandlerThread at background priority, shared through getInstance, and
 * sets DetectManager's heavy flag each time it creates one. destroy drops the shared instance and
 * quits the thread once the messages already due are handled.
 */
package com.evmerel.widget.common.util.thread;

import android.os.HandlerThread;

import com.evmerel.widget.common.util.detector.DetectManager;

/**
 * 耗时任务工作线程，destroy后下次getInstance重新创建
 */
public final class HeavyWorkerThread {

    public static HeavyWorkerThread sInstance;

    public final HandlerThread mThread;

    private HeavyWorkerThread() {
        mThread = new HandlerThread("widget-heavy-worker", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
    }

    public static synchronized HeavyWorkerThread getInstance() {
        if (null == sInstance) {
            sInstance = new HeavyWorkerThread();
            DetectManager.getInstance().setHasInitHeavy(true);
        }
        return sInstance;
    }

    public void destroy() {
        synchronized (HeavyWorkerThread.class) {
            // Clears the shared reference only while it still points here, so destroying an old
            // instance leaves a newer one in place.
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mThread.quitSafely();
    }
}
