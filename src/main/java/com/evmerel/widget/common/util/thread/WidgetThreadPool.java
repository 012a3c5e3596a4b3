/*
 * Keeps the shared executor in a static field. destroy shuts it down and clears the field, and it
 * resets DetectManager's thread-pool flag even when no executor was set.
 */
package com.evmerel.widget.common.util.thread;

import com.evmerel.widget.common.util.detector.DetectManager;

import java.util.concurrent.ExecutorService;

/**
 * 微件公共线程池
 */
public final class WidgetThreadPool {

    public static ExecutorService sExecutor;

    /**
     * 关闭线程池，已提交的任务仍会执行完
     */
    public static synchronized void destroy() {
        if (null != sExecutor) {
            sExecutor.shutdown();
            sExecutor = null;
        }
        DetectManager.sHasInitThreadPool = false;
    }
}
