/*
 * Thin wrappers over android.os.Trace; each traceBegin must be paired with a traceEnd on the same
 * thread.
 */
package com.evmerel.widget.common.util;

import android.os.Trace;

/**
 * systrace分段标记
 */
public final class TraceUtils {

    public static void traceBegin(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void traceEnd() {
        Trace.endSection();
    }
}
