/*
 * Times a tagged event in wall-clock milliseconds and reports through DetectReporter when it runs
 * longer than the limit for its level. beginDetect starts only after the previous detection has
 * completed. endDetect always marks completion, but reports only when its tag matches the started
 * one.
 */
package com.evmerel.widget.common.util.detector;

import android.text.TextUtils;

import com.evmerel.widget.common.util.Logit;

public class RunTimeDetector implements IBaseDetector{
    public static final String TAG = "RunTimeDetector";
    public long mBeginTime;
    public String mDetectTag = DetectorConstant.DETECTOR_TAG_INVALID;
    public int mLevel;

    public boolean mCompleted = true;

    public RunTimeDetector(){
    }

    /**
     * Ignored while a detection is in progress. The level goes to getRuntimeMills, so strict, normal and lenient
     * map to 60, 120 and 200 ms.
     */
    public void beginDetect(String eventTag, int level){
        Logit.d(TAG,"beginDetect mDetectTag:"
                + mDetectTag + ",eventTag:" + eventTag);
        if (!mCompleted) {
            return;
        }
        mBeginTime = System.currentTimeMillis();
        mDetectTag = eventTag;
        mLevel = level;
        mCompleted = false;
    }

    public void endDetect(String eventTag){
        Logit.d(TAG,"endDetect eventTag:" + eventTag
                + ",mDetectTag:" + mDetectTag);
        // Set before the tag check, so an endDetect with a mismatched tag cancels the running
        // detection without reporting.
        mCompleted = true;
        if (!eventTag.equals(mDetectTag)) {
            return;
        }
        reportDetectIfNeeded();
    }

    @Override
    public void reportDetectIfNeeded(){
        long runTimeMills = System.currentTimeMillis() - mBeginTime;
        Logit.d(TAG,"reportDetectIfNeeded runTimeMills:" + runTimeMills);
        // E.g. normal level with 150 ms elapsed exceeds 120 and is reported; exactly 120 ms is
        // not.
        if(runTimeMills > DetectorHelper.getRuntimeMills(mLevel)) {
            DetectReporter.reportRunTimeDetect(getFrameRatio(),getVsyncTime());
        }
    }

    @Override
    public boolean isCompleted() {
        return mCompleted;
    }

    @Override
    public float getVsyncTime() {
        // Fixed at about 8333.33 (1000 * 1000 / 120), the same value as in FrameDetector.
        return 1000 * 1000.0f / 120;
    }

    @Override
    public String getDetectTag() {
        return mDetectTag;
    }

    @Override
    public int getFrameRatio() {
        /**
         * 当发生超时则定性为丢帧,不再进行帧率计算
         */
        return 60;
    }
}
