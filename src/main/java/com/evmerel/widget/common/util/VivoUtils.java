/*
 * Fills a new Debug.MemoryInfo with the current process's memory usage and returns it.
 */
package com.evmerel.widget.common.util;

import android.os.Debug;

public final class VivoUtils {

    /**
     * 获取当前进程的内存信息
     */
    public static Debug.MemoryInfo vivo_do() {
        final Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
