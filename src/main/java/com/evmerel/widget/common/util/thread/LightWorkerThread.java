/*
 * Keeps one lazily created HandlerThread, with a Handler on its looper, shared through
 * getInstance. getInstance sets DetectManager's light flag whenever it creates one. Tasks enter
 * through post or runOnTaskThread, and destroy drops the shared instance so the next getInstance
 * builds a new thread.
 */
package com.evmerel.widget.common.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evmerel.widget.common.util.detector.DetectManager;

/**
 * 轻量任务工作线程(注册广播、上报等)，destroy后下次getInstance重新创建
 */
public final class LightWorkerThread {

    public static LightWorkerThread sInstance;

    public final HandlerThread mThread;
    public final Handler mHandler;

    private LightWorkerThread() {
        mThread = new HandlerThread("widget-light-worker");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public static synchronized LightWorkerThread getInstance() {
        if (null == sInstance) {
            sInstance = new LightWorkerThread();
            DetectManager.getInstance().setHasInitLight(true);
        }
        return sInstance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void post(Runnable task) {
        mHandler.post(task);
    }

    /**
     * 已在工作线程上则直接执行，否则投递到工作线程
     */
    public void runOnTaskThread(Runnable task) {
        // Runs inline when already on the worker, so a task started from another task runs at
        // once, ahead of anything still queued.
        if (Looper.myLooper() == mThread.getLooper()) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }

    /**
     * 已投递的任务执行完后退出线程
     */
    public void destroy() {
        synchronized (LightWorkerThread.class) {
            // Clears the shared slot only if it still holds this instance, so a stale instance
            // cannot drop a newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mThread.quitSafely();
    }
}
