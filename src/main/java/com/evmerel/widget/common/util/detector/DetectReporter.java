/*
 * Sends detection results to ExceptionPolicyManager as event 2001, calling reportEvent through
 * reflection. reportFrameDetect, reportViewDrawDetect and reportRunTimeDetect read the base
 * package and detector id from DetectManager. They pass these, with the frame value and vsync
 * time, to reportEventToEpm, which builds ContentValues on LightWorkerThread and calls
 * reportEventToEpmByReflection. The class, the getInstance and reportEvent methods and the manager
 * instance are looked up on first use and cached in static fields.
 */
package com.evmerel.widget.common.util.detector;

import epm.ExceptionPolicyManager;

import android.content.ContentValues;
import android.os.SystemClock;

import com.evmerel.widget.common.util.Logit;
import com.evmerel.widget.common.util.thread.LightWorkerThread;

import java.lang.reflect.Method;

/**
 * 微件检测数据的上报类，上报包名、检测ID、丢帧数和vsync时间。
 */
public final class DetectReporter {
    public static final String TAG = "DetectReporter";

    /**
     * 通过反射调用ExceptionPolicyManager.reportEvent上报事件
     */
    public static void reportEventToEpmByReflection(long eventTime, ContentValues contentValues) {
        // Each cache is filled only while null, so after a failure the next call retries just the
        // missing steps; any exception is logged and the event is dropped.
        try {
            if (null == sEpmClazz) {
                sEpmClazz = ExceptionPolicyManager.class;
            }
            if (null == sGetInstanceMethod) {
                sGetInstanceMethod = sEpmClazz.getMethod("getInstance");
            }
            if (null == sExceptionPolicyManagerInstance) {
                // getInstance is static, so it is invoked with a null target.
                sExceptionPolicyManagerInstance = sGetInstanceMethod.invoke(null);
            }
            if (null == sReportEventMethod) {
                sReportEventMethod = sEpmClazz.getMethod(
                        "reportEvent", int.class, long.class, ContentValues.class
                );
            }
            sReportEventMethod.invoke(
                    sExceptionPolicyManagerInstance,
                    2001,
                    eventTime,
                    contentValues);
            Logit.i(TAG, "reportEventToEpmByReflection--->success");
        } catch (final Exception e) {
            Logit.e(TAG, "reportEventToEpmByReflection--->exception:", e);
        }
    }

    public static int getDetectorId() {
        // No base id is set (initial state, or after destroyDetector), so the default id is used
        // instead.
        return (DetectManager.getInstance().getBaseDetectorId() == DetectorConstant.DETECTOR_ID_INVALID) ?
                DetectorConstant.DEFAULT_DETECT_ID : DetectManager.getInstance().getBaseDetectorId();
    }

    /**
     * The arguments are captured at call time, but eventTime is read when the task runs on the
     * worker thread, as milliseconds since boot from elapsedRealtime.
     */
    public static void reportEventToEpm(final String packageName,
            final int detectId, final int finalFrameRatio, final float vSyncTime
    ) {
        final Runnable task = new Runnable() {
            public void run() {
                final long eventTime = SystemClock.elapsedRealtime();
                final ContentValues contentValue = new ContentValues();
                // The detector id goes under "jank_type" and the frame value under "drop_time";
                // uid is this process's own.
                contentValue.put("jank_type", detectId);
                contentValue.put("uid", android.os.Process.myUid());
                contentValue.put("drop_time", finalFrameRatio);
                contentValue.put("vsync_time", vSyncTime);
                contentValue.put("pkgname", packageName);

                reportEventToEpmByReflection(eventTime, contentValue);
            }
        };
        LightWorkerThread.getInstance().post(task);
    }

    /**
     * The package is null when no detector is initialized, and it is passed on unchanged.
     */
    public static void reportFrameDetect(final int frameRatio, final float vSyncTime) {
        String packageName = DetectManager.getInstance().getBasePackage();
        int detectorId = getDetectorId();
        Logit.d(TAG, "reportFrameDetect--->packageName:" + packageName
                + ",detectorId:" + detectorId);
        reportEventToEpm(packageName, detectorId, frameRatio, vSyncTime);
    }

    /**
     * Sends the same fields as reportFrameDetect; only the log text differs.
     */
    public static void reportViewDrawDetect(final int frameRatio, final float vSyncTime) {
        String packageName = DetectManager.getInstance().getBasePackage();
        int detectorId = getDetectorId();
        Logit.d(TAG, "reportViewDrawDetect--->packageName:" + packageName
                + ",detectorId:" + detectorId);
        reportEventToEpm(packageName, detectorId, frameRatio, vSyncTime);
    }

    /**
     * Also the same as reportFrameDetect apart from the log text.
     */
    public static void reportRunTimeDetect(final int frameRatio, final float vSyncTime) {
        String packageName = DetectManager.getInstance().getBasePackage();
        int detectorId = getDetectorId();
        Logit.d(TAG, "reportRunTimeDetect--->packageName:" + packageName
                + ",detectorId:" + detectorId);
        reportEventToEpm(packageName, detectorId, frameRatio, vSyncTime);
    }

    /**
     * Filled by reportEventToEpmByReflection and reused by every later report.
     */
    public static Class<?> sEpmClazz;
    public static Method sGetInstanceMethod;
    public static Object sExceptionPolicyManagerInstance;
    public static Method sReportEventMethod;
}
