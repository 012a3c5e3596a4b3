/*
 * Measures how smoothly an animation renders, using one shared instance. beginDetect posts a
 * Choreographer frame callback. On every frame, the callback adds the Choreographer's frame
 * interval, read by reflection, to a running total, and re-posts itself while detection is active.
 * A non-empty mDetectTag blocks new detections until a matching endDetect or resetState clears it.
 * endDetect computes the elapsed time and reports through DetectReporter when the duration lies in
 * [200 ms, 3 s) and the frame total covers less than 80 percent of it.
 */
package com.evmerel.widget.common.util.detector;

import android.text.TextUtils;
import android.view.Choreographer;

import com.evmerel.widget.common.util.Logit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 动画性能检测器,统计一次动画执行期间帧间隔总时长占动画时长的比例
 */
public final class FrameDetector implements IBaseDetector{
    public static final boolean DEBUG_DRAW = false;

    public static final String TAG = "FrameWgtDetector";

    /**
     * In microseconds, since it is compared with the duration divided by 1000; 200000 µs is 200
     * ms, and the maximum is 3,000,000 µs.
     */
    public static final long ANIMATION_MIN_TIME = 200000L;//200ms

    public static final long ANIMATION_MAX_TIME = 3 * 1000000L;//3s

    /**
     * Percentage threshold: a ratio at or above it is treated as smooth and is not reported.
     */
    public static final int ANIMATION_FRAME_RATIO = 80;
    public final VSyncFrameCallback mFrameCallback;
    /**
     * Taken from System.nanoTime() when a detection starts; endDetect subtracts it to get
     * mAnimDurationNano.
     */
    public long mBeginTime;
    /**
     * While true, the frame callback keeps re-posting itself; endDetect and resetState clear it.
     */
    public boolean mDetected;
    public long mAnimDurationNano;
    public String mDetectTag;

    /**
     * Reflection handles loaded lazily on first use and then reused.
     */
    public Class<?> mChoreographerClass;

    public Field mFrameField;

    public Method mGetFrameMethod;

    private FrameDetector(){
        mFrameCallback = new VSyncFrameCallback();
        mDetected = false;
        mBeginTime = 0L;
        mDetectTag = DetectorConstant.DETECTOR_TAG_INVALID;
    }

    public static FrameDetector getInstance() {
        return Instance.sInstance;
    }

    /**
     * Reads the Choreographer's private mFrameIntervalNanos field; any failure, or a value that is
     * not a Long, gives 0, so that frame adds nothing to the total.
     */
    private long getFrameIntervalNanos(){
        try {
            if (mChoreographerClass == null) {
                mChoreographerClass = Class.forName("android.view.Choreographer");
            }
            if (mFrameField == null) {
                mFrameField = mChoreographerClass.getDeclaredField("mFrameIntervalNanos");
                mFrameField.setAccessible(true);
            }
            Choreographer choreographer = Choreographer.getInstance();
            Object frameObj = mFrameField.get(choreographer);
            if (frameObj instanceof Long){
                return (long)frameObj;
            }
        } catch (Exception e) {
            Logit.e(TAG,"getFrameIntervalNanos",e);
        }
        return 0L;
    }

    /**
     * Gets the same interval through the Choreographer's getFrameIntervalNanos method instead,
     * with the same 0 fallback.
     */
    private long getLastFrameIntervalNanos(){
        try {
            if (mChoreographerClass == null) {
                mChoreographerClass = Class.forName("android.view.Choreographer");
            }
            if (mGetFrameMethod == null) {
                mGetFrameMethod = mChoreographerClass.getMethod("getFrameIntervalNanos");
                mGetFrameMethod.setAccessible(true);
            }
            Choreographer choreographer = Choreographer.getInstance();
            Object frameObj = mGetFrameMethod.invoke(choreographer);
            if (frameObj instanceof Long){
                return (long)frameObj;
            }
        } catch (Exception e) {
            Logit.e(TAG,"getLastFrameIntervalNanos",e);
        }
        return 0L;
    }

    /**
     * Clears counters, the active flag and the tag without reporting, so the next beginDetect is
     * accepted.
     */
    private void resetStateInternal() {
        mFrameCallback.resetStatus();
        mDetected = false;
        resetAnimType();
    }

    //启动检测
    public void beginDetect(String eventTag){
        try{
            Logit.d(TAG,"beginDetect mDetectTag:"
                    + mDetectTag + ",eventTag:" + eventTag);
            // A tag from an earlier beginDetect that is still set means a detection is running;
            // the new request is dropped rather than nested.
            if (!TextUtils.isEmpty(mDetectTag)) {
                Logit.d(TAG,"beginDetect last detect not-finished, skip this detect");
                return;
            }
            // Removing before posting keeps at most one pending registration of the callback.
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
            mFrameCallback.resetStatus();
            mBeginTime = System.nanoTime();
            mDetected = true;
            mDetectTag = eventTag;
        }catch(Exception e){
            Logit.e(TAG,"beginDetect error:" + e);
        }
    }

    //结束检测
    public void endDetect(String eventTag){
        Logit.d(TAG,"endDetect animDuration:" + (mAnimDurationNano/1000L)
                + ",eventTag:" + eventTag + ",mDetectTag:" + mDetectTag);
        // eventTag must be non-null. A mismatched tag leaves the running detection, and its
        // re-posting callback, untouched.
        if (!eventTag.equals(mDetectTag)) {
            Logit.d(TAG,"endDetect not match with beginDetect, skip this detect");
            return;
        }
        mDetected = false;
        mAnimDurationNano = System.nanoTime() - mBeginTime;
        reportDetectIfNeeded();
        resetAnimType();
    }

    @Override
    public void reportDetectIfNeeded(){
        // E.g. 1 s of animation is 1,000,000 µs, which lies within the window; 150 ms falls below
        // the minimum and is ignored.
        long animDurationUs = mAnimDurationNano / 1000L;
        if (animDurationUs >= ANIMATION_MIN_TIME && animDurationUs < ANIMATION_MAX_TIME) {
            final float vsyncTime = getVsyncTime();

            final int frameRatio = getFrameRatio();
            Logit.d(TAG,"reportDetectIfNeeded animDurationNano:" + mAnimDurationNano
                    + ",mTotalFrameDuration:" + mFrameCallback.mTotalFrameDuration
                    + ",frameRatio:" + frameRatio
                    + ",frames:" + mFrameCallback.mFrames);

            // E.g. 40 frames of 16,666,667 ns over a 1 s animation give 67, which is reported; 48
            // frames give 80 and are not. A ratio of 0, from failed reflection or no frames, is
            // also skipped.
            final int ratio = Math.min(100, frameRatio);
            if (ratio <= 0 || ratio >= ANIMATION_FRAME_RATIO) {
                return;
            }

            DetectReporter.reportFrameDetect(ratio,vsyncTime);
        }
    }

    @Override
    public int getFrameRatio() {
        // A zero duration gives 100, which is never reported.
        if (mAnimDurationNano == 0) {
            return 100;
        }
        return Math.round(mFrameCallback.mTotalFrameDuration * 100.0f / mAnimDurationNano);
    }

    //重置所有动画状态
    public void resetState(String where){
        Logit.d(TAG,"resetState caller:" + where);
        resetStateInternal();
    }

    public void resetAnimType(){
        mDetectTag = DetectorConstant.DETECTOR_TAG_INVALID;
    }

    @Override
    public boolean isCompleted() {
        return !mDetected;
    }

    @Override
    public float getVsyncTime() {
        // 1000 * 1000 / 120 is about 8333.33, a fixed value not measured from the display.
        return 1000 * 1000.0f / 120;
    }

    @Override
    public String getDetectTag() {
        return mDetectTag;
    }

    /**
     * Holder class: sInstance is created when Instance is first accessed.
     */
    public static final class Instance{
        public static final FrameDetector sInstance = new FrameDetector();
    }

    /**
     * An inner class, so it reads the outer mDetected flag and the interval reader; its counters
     * grow on each frame until resetStatus.
     */
    public class VSyncFrameCallback implements Choreographer.FrameCallback {
        public long mTotalFrameDuration = 0;
        public int mFrames = 0;
        @Override
        public void doFrame(long frameTimeNanos) {
            mFrames++;
            long frameIntervalNanos = getFrameIntervalNanos();
            mTotalFrameDuration += frameIntervalNanos;
            try{
                if (mDetected) {
                    // Re-posting only while mDetected is true ends the chain on the first frame
                    // after endDetect or resetState.
                    Choreographer.getInstance().postFrameCallback(mFrameCallback);
                }
            } catch (Exception e)
            {
                Logit.e(TAG,"doFrame Detect error:" + e);
            }
        }

        public void resetStatus() {
            mFrames = 0;
            mTotalFrameDuration = 0;
        }
    }
}
