/*
 * Coordinates frame, view-draw and run-time detection for widget views in one shared instance, and
 * passes memory broadcasts from the host to FFPMCollectManager. initDetector sets up shared state
 * once and records a tag per decor view; removeDetector drops tags and, when none remain,
 * destroyDetector resets state, unregisters the receiver and stops worker threads flagged as
 * started. The visible and loading flags, set by the notify callbacks, gate frame and view-draw
 * requests: these start detectors only while the host is visible and not loading, and go to the
 * collector as background work while it is hidden. Most entry points log and return off the main
 * thread.
 */
package com.evmerel.widget.common.util.detector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.view.View;

import com.evmerel.widget.common.util.Logit;
import com.evmerel.widget.common.util.thread.HeavyWorkerThread;
import com.evmerel.widget.common.util.thread.LightWorkerThread;
import com.evmerel.widget.common.util.thread.WidgetThreadPool;

import java.util.HashSet;
import java.util.Set;

/**
 * 微件内部内存/流畅/卡顿检测管理类
 */
public class DetectManager {

    public static final String TAG = "DetectManager";

    /**
     * Read only by destroyDetector to decide whether to destroy WidgetThreadPool; nothing in this
     * class sets it.
     */
    public static boolean sHasInitThreadPool = false;

    public DetectParam mDetectParam;
    public FFPMCollectManager mFFPMCollectManager;
    public volatile boolean mHasInitDetector;
    /**
     * Set through setHasInitLight and setHasInitHeavy, and read by destroyDetector to decide which
     * worker threads to destroy.
     */
    public volatile boolean mHasInitLight;
    public volatile boolean mHasInitHeavy;
    public ViewDrawDetector mViewDrawDetector;
    public RunTimeDetector mRunTimeDetector;
    /**
     * These gate frameDetectBegin and viewDrawDetect, and both start false.
     */
    public volatile boolean mHostVisible;
    public volatile boolean mHostLoading;
    public String mBasePackage;
    /**
     * Holds DETECTOR_ID_INVALID until initDetector and again after destroyDetector; DetectReporter
     * reports a default id while it does.
     */
    public int mBaseDetectorId = DetectorConstant.DETECTOR_ID_INVALID;
    /**
     * Tags of registered decor views. Equal tags collapse into one entry, so a single
     * removeDetector call clears them all.
     */
    public final Set<String> mDetectorsSet = new HashSet<>();

    /**
     * Holder idiom: sInstance is built when Instance is first used, and the JVM runs that class
     * initialization once.
     */
    public static final class Instance {
        public static final DetectManager sInstance = new DetectManager();
    }

    public static DetectManager getInstance() {
        return DetectManager.Instance.sInstance;
    }

    private DetectManager() {
    }

    public int getBaseDetectorId() {
        return mBaseDetectorId;
    }

    public String getBasePackage() {
        return mBasePackage;
    }

    /**
     * 重置帧率检测状态
     */
    public void resetFrameState(String reason) {
        FrameDetector.getInstance().resetState(reason);
    }

    /**
     * 宿主不可见时重置帧率检测状态，并强制结束未完成的绘制检测
     */
    private void forceStopDetectOnHostInvisible() {
        resetFrameState("forceStopDetectOnHostInvisible");
        //如果ViewDrawDetector还未结束检测，此处强制结束
        if (null != mViewDrawDetector && !mViewDrawDetector.isCompleted()) {
            mViewDrawDetector.forceComplete();
        }
    }

    /**
     * Throws instead of logging, unlike isRunOnUIThread, which the public entry points use to
     * return early.
     */
    public void assertUIThread() {
        final Looper myLooper = Looper.myLooper();
        if (Looper.getMainLooper() != myLooper) {
            throw new IllegalStateException("DetectManager must run on UI Thread");
        }
    }

    private boolean isRunOnUIThread() {
        final Looper myLooper = Looper.myLooper();
        if (Looper.getMainLooper() != myLooper) {
            Logit.e(TAG, "detect must run on UIThread");
            return false;
        }
        return true;
    }

    /**
     * 销毁检测器，释放已初始化的线程资源并注销内存信息广播
     */
    private void destroyDetector(final Context context) {
        Logit.d(TAG, "destroyDetector sHasInitThreadPool:" + sHasInitThreadPool
            + ",mHasInitHeavy:" + mHasInitHeavy + ",mHasInitLight:" + mHasInitLight
        );
        // Clearing the base id makes later reports fall back to the default detector id.
        mBasePackage = null;
        mBaseDetectorId = DetectorConstant.DETECTOR_ID_INVALID;
        // Must run before mFFPMCollectManager is cleared below, because the unregister path
        // returns early when the collector is null.
        unRegisterMemoryInfoReceiver(context);
        // Only resources flagged as started are torn down, and the flags are reset right after.
        if (sHasInitThreadPool) {
            WidgetThreadPool.destroy();
        }
        if (mHasInitHeavy) {
            HeavyWorkerThread.getInstance().destroy();
        }
        if (mHasInitLight) {
            LightWorkerThread.getInstance().destroy();
        }
        mHasInitHeavy = false;
        mHasInitLight = false;
        mHasInitDetector = false;
        mViewDrawDetector = null;
        mRunTimeDetector = null;
        mDetectParam = null;
        mFFPMCollectManager = null;
    }

    /**
     * One-time setup guarded by mHasInitDetector: later calls keep the first DetectParam and only
     * add the view's tag. dtParam must not be null, because it is logged before the guard.
     */
    public void initDetector(final Context context, final DetectParam dtParam, View decorView) {
        if (!isRunOnUIThread()) {
            return;
        }
        Logit.d(TAG, "initDetector dtParam-" + dtParam.toString()
            + ",mHasInitDetector:" + mHasInitDetector + ",decorView:" + decorView
        );
        if (!mHasInitDetector) {
            mDetectParam = dtParam;
            mBasePackage = dtParam.getBasePackage();
            mBaseDetectorId = dtParam.getBaseDetectorId();
            Logit.setBasePackage(mBasePackage);
            mFFPMCollectManager = new FFPMCollectManager(dtParam);
            mHasInitDetector = true;
            // Runs after mFFPMCollectManager is assigned, because registerMemoryInfoReceiver reads
            // it without a null check.
            registerMemoryInfoReceiver(context);
        }
        final String viewTag = DetectorHelper.getDetectViewTag(decorView);
        mDetectorsSet.add(viewTag);
    }

    /**
     * 移除view对应的检测标记，全部移除后销毁检测器
     */
    public void removeDetector(final Context context, View decorView) {
        if (!isRunOnUIThread()) {
            return;
        }
        final String viewTag = DetectorHelper.getDetectViewTag(decorView);
        Logit.d(TAG, "removeDetector view_tag:" + viewTag + ",mDetectorSize:"
            + mDetectorsSet.size() + ",decorView:" + decorView
        );
        // If the set was already empty, destroyDetector runs again.
        mDetectorsSet.remove(viewTag);
        if (mDetectorsSet.isEmpty()) {
            destroyDetector(context);
        }
    }

    private void setLogEnable(boolean enable) {
        Logit.sHostLogEnable = enable;
        Logit.checkLogEnable();
    }

    /**
     * Each switch to invisible, even a repeated one, resets frame state and force-completes a
     * pending view-draw detection; becoming visible only sets the flag.
     */
    private void setHostVisible(boolean visible) {
        mHostVisible = visible;
        if (!mHostVisible) {
            forceStopDetectOnHostInvisible();
        }
    }

    public boolean isHostVisible() {
        return mHostVisible;
    }

    public void setHasInitLight(boolean hasInit) {
        mHasInitLight = hasInit;
    }

    public void setHasInitHeavy(boolean hasInit) {
        mHasInitHeavy = hasInit;
    }

    public void setHostLoading(boolean hostLoading) {
        mHostLoading = hostLoading;
    }

    public boolean isHostLoading() {
        return mHostLoading;
    }

    public void setDebugOn(final boolean debugOn) {
        Logit.sDebugOn = debugOn;
        Logit.checkLogEnable();
    }

    /**
     * While the host is visible, frame detection starts only when needDetect is set and the host
     * is not loading, keyed by an event tag built from EVENT_ANIM, the tag and the base id. While
     * it is invisible, the request is logged and handed to the collector as background animation,
     * whatever needDetect says.
     */
    public void frameDetectBegin(final String detectTag, final boolean needDetect) {
        if (!isRunOnUIThread()) {
            return;
        }
        if (mHostVisible) {
            if (!needDetect || mHostLoading) {
                return;
            }
            FrameDetector.getInstance().beginDetect(
                DetectorHelper.makeEventTag(DetectorConstant.EVENT_ID.EVENT_ANIM, detectTag, mBaseDetectorId)
            );
        } else {
            Logit.e(TAG, "frameDetectBegin illegal frame-detect detectTag:" + detectTag);
            if (null != mFFPMCollectManager) {
                mFFPMCollectManager.collectBackgroundAnimation(detectTag, mDetectParam);
            }
        }
    }

    /**
     * Not gated on visibility, so an end still reaches FrameDetector after the host turns
     * invisible; the event tag is built the same way as in frameDetectBegin so the two match.
     */
    public void frameDetectEnd(final String detectTag) {
        if (!isRunOnUIThread()) {
            return;
        }
        FrameDetector.getInstance().endDetect(
            DetectorHelper.makeEventTag(DetectorConstant.EVENT_ID.EVENT_ANIM, detectTag, mBaseDetectorId)
        );
    }

    /**
     * Allows one view-draw detection at a time: a request that arrives while the previous one is
     * unfinished is dropped, and a finished one is replaced. Requests made while the host is
     * invisible go to the collector as background view updates.
     */
    public void viewDrawDetect(final String detectTag, final View detectedView,
            final boolean needDetect, final Bundle extras
    ) {
        if (!isRunOnUIThread()) {
            return;
        }
        if (mHostVisible) {
            Logit.d(TAG, "viewDrawDetect detectTag:" + detectTag
                + ",needDetect:" + needDetect + ",detectedView:" + detectedView
            );
            if (!needDetect || mHostLoading) {
                return;
            }
            if (null == mViewDrawDetector) {
                mViewDrawDetector = new ViewDrawDetector(detectTag, DetectorConstant.EVENT_ID.EVENT_UPDATE,
                    DetectorConstant.VIEW_DRAW_DESC.DEFAULT_DETECT_FRAMES);
            } else {
                if (!mViewDrawDetector.isCompleted()) {
                    Logit.d(TAG, "viewDrawDetect last detect <" + mViewDrawDetector.getDetectTag()
                        + ">not complete,skip"
                    );
                    return;
                }
                mViewDrawDetector = new ViewDrawDetector(detectTag, DetectorConstant.EVENT_ID.EVENT_UPDATE,
                    DetectorConstant.VIEW_DRAW_DESC.DEFAULT_DETECT_FRAMES);
            }
            mViewDrawDetector.attachTo(detectedView, null);
        } else {
            Logit.e(TAG, "viewDrawDetect illegal view-draw detectTag:" + detectTag);
            if (null != mFFPMCollectManager) {
                mFFPMCollectManager.collectBackgroundViewUpdate(
                    detectTag, detectedView, mDetectParam
                );
            }
        }
    }

    /**
     * Same one-at-a-time rule as viewDrawDetect, but with no main-thread, visibility or loading
     * check.
     */
    public void runTimeDetectorBegin(String detectTag, Bundle extras) {
        if (null == mRunTimeDetector) {
            mRunTimeDetector = new RunTimeDetector();
        } else {
            if (!mRunTimeDetector.isCompleted()) {
                Logit.d(TAG, "runTimeDetectorBegin last detect <" + mRunTimeDetector.getDetectTag()
                    + ">not complete,skip"
                );
                return;
            }
            mRunTimeDetector = new RunTimeDetector();
        }
        mRunTimeDetector.beginDetect(detectTag, DetectorConstant.DETECT_LEVEL.LEVEL_NORMAL);
    }

    /**
     * Does nothing if no detection was ever begun.
     */
    public void runTimeDetectorEnd(String detectTag) {
        if (null != mRunTimeDetector) {
            mRunTimeDetector.endDetect(detectTag);
        }
    }

    /**
     * 注册接收宿主发过来的内存信息广播
     */
    private void registerMemoryInfoReceiver(final Context context) {
        // Reads the collector without a null check; it is only called from initDetector after the
        // collector is set.
        if (!mFFPMCollectManager.isSupportFFPM() || !mFFPMCollectManager.isMemoryEnable()) {
            Logit.w(TAG, "registerMemoryInfoReceiver memory-detect unsupported");
            return;
        }
        // Registration runs on the light worker thread, and that thread's handler delivers the
        // broadcasts, so memory reports run off the UI thread.
        LightWorkerThread.getInstance().runOnTaskThread(new Runnable() {
            public void run() {
                if (null != context) {
                    // Both register and unregister use the application context, so the pair
                    // matches whatever context the caller passes.
                    final Context appCtx = context.getApplicationContext();
                    final String action = DetectorHelper.makeNotifyAction(mBasePackage);
                    final IntentFilter intentFilter = new IntentFilter(action);
                    Logit.d(TAG, "registerMemoryInfoReceiver appCtx:" + appCtx + ",action:" + action);
                    appCtx.registerReceiver(
                        mMemoryInfoReceiver, intentFilter, null,
                        LightWorkerThread.getInstance().getHandler(), DetectorHelper.getReceiverExportedFlag()
                    );
                }
            }
        });
    }

    private void unRegisterMemoryInfoReceiver(final Context context) {
        // The null check covers destroyDetector running before any initDetector.
        if (null == mFFPMCollectManager
            || !mFFPMCollectManager.isSupportFFPM() || !mFFPMCollectManager.isMemoryEnable()) {
            Logit.w(TAG, "unRegisterMemoryInfoReceiver memory-detect unsupported");
            return;
        }
        LightWorkerThread.getInstance().runOnTaskThread(new Runnable() {
            public void run() {
                if (null != context) {
                    final Context appCtx = context.getApplicationContext();
                    Logit.d(TAG, "unRegisterMemoryInfoReceiver appCtx:" + appCtx);
                    try {
                        // unregisterReceiver throws when the receiver is not registered; the
                        // exception is logged and ignored.
                        appCtx.unregisterReceiver(mMemoryInfoReceiver);
                    } catch (Exception e) {
                        Logit.e(TAG, "unRegisterMemoryInfoReceiver exception:", e);
                    }
                }
            }
        });
    }

    /**
     * One receiver object serves both register and unregister, which need the same instance.
     */
    public final BroadcastReceiver mMemoryInfoReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Logit.d(TAG, "onReceive<--->memoryInfo");
            reportWidgetProcessMemoryInfo(intent);
        }
    };

    private void reportWidgetProcessMemoryInfo(Intent intent) {
        if (null == intent) {
            return;
        }
        final Debug.MemoryInfo memoryInfo =
            (Debug.MemoryInfo) intent.getParcelableExtra(DetectorConstant.MEMORY_INFO.KEY_MEMORY_INFO);
        if (null == memoryInfo) {
            return;
        }
        Logit.d(TAG, "reportWidgetProcessMemoryInfo totalPss:" + memoryInfo.getTotalPss()
            + ",nativePss:" + memoryInfo.nativePss + ",dalvikPss:"
            + memoryInfo.dalvikPss + ",otherPss:" + memoryInfo.otherPss
        );
        intent.getBundleExtra(DetectorConstant.MEMORY_INFO.KEY_MEMORY_BUNDLE);
        // Reads the field once into a local, so a concurrent destroyDetector clearing it cannot
        // cause a null dereference between the check and the call.
        final FFPMCollectManager collectManager = mFFPMCollectManager;
        if (null != collectManager) {
            collectManager.collectWidgetProcessMemory(memoryInfo, mDetectParam);
        }
    }

    /**
     * Only the value 8 has an effect; any other value is ignored.
     */
    public void notifyInactive(int active) {
        if (active == 8) {
            Logit.d(TAG, "notifyInactive host invisible");
            setHostVisible(false);
        }
    }

    /**
     * Only the value 4 marks the host visible.
     */
    public void notifyActive(int active, int appWidgetId) {
        if (active == 4) {
            Logit.d(TAG, "notifyActive host visible");
            setHostVisible(true);
        }
    }

    public void notifyCommandToWidgetExtra(int command, Bundle bundle) {

    }

    /**
     * Command 700 applies visibility and the log switch, then falls through to 710 to set the
     * loading flag; 710 alone sets only loading, and other commands are ignored. Missing keys read
     * as false, so a 700 bundle without "hostVisible" marks the host invisible and force-stops
     * detection.
     */
    public void notifyCommandLauncherToWidget(int command, Bundle bundle) {
        switch (command) {
            case 700:
                //首先做初始化参数
                Logit.d(TAG, "notifyCommandLauncherToWidget init bundle:" + bundle);
                if (null == bundle) {
                    break;
                }
                setHostVisible(bundle.getBoolean("hostVisible", false));
                setLogEnable(bundle.getBoolean("logEnable", false));
                // 初始化后继续设置加载状态
            case 710:
                if (null == bundle) {
                    break;
                }
                setHostLoading(bundle.getBoolean("hostLoading", false));
                break;
        }
    }

    /**
     * The motion argument is only logged; the "motion" key in the bundle decides. Value 4 shows
     * the host, 8 hides it, 0 takes both flags from the bundle, and other values change nothing.
     */
    public void notifyWidgetStateChange(final int motion, final Bundle bundle) {
        Logit.d(TAG, "notifyWidgetStateChange statusCode:" + motion + ",bundle:" + bundle);
        if (null == bundle) {
            return;
        }
        if (bundle.containsKey("motion")) {
            final int motionType = bundle.getInt("motion", -1);
            if (motionType == 4) {
                setHostVisible(true);
            } else if (motionType == 8) {
                setHostVisible(false);
            } else if (motionType == 0) {
                setHostVisible(bundle.getBoolean("hostVisible", false));
                setHostLoading(bundle.getBoolean("hostLoading", false));
            }
        }
        if (bundle.containsKey("logEnable")) {
            setLogEnable(bundle.getBoolean("logEnable", false));
        }
        // Applied after the motion handling, so {motion:0, hostLoading:true} sets loading to true
        // twice. A bundle with only hostLoading changes loading without touching visibility.
        if (bundle.containsKey("hostLoading")) {
            setHostLoading(bundle.getBoolean("hostLoading", false));
        }
    }

    public void notifyWidgetColorChange(String activeTag, Bundle bundle) {

    }
}
