/*
 * Times how long a view takes to be drawn a given number of frames, and reports when that time
 * exceeds the event's threshold. attachTo records the start time, registers the detector as a draw
 * listener and invalidates the view. Each onDraw counts a frame, and the frame that reaches the
 * target stores the elapsed time, completes and reports. complete marks the detector done and
 * removes the listener later on the view's message queue. forceComplete ends it the same way but
 * does not report.
 */
package com.evmerel.widget.common.util.detector;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evmerel.widget.common.util.Logit;

/**
 * 单个view更新的绘制耗时检测：从attachTo起计时，view绘制满指定帧数后结束，
 * 耗时超过事件对应的阈值(DetectorHelper.getDrawMills)则上报
 */
public class ViewDrawDetector implements IBaseDetector, ViewTreeObserver.OnDrawListener {
    public static final String TAG = "ViewDrawDetector";

    public final String mDetectTag;
    public final int mEventId;
    public final int mDetectFrames;
    public long mBeginTime;
    public long mDrawMills;
    public int mFrames;
    public boolean mCompleted;
    public View mDetectedView;

    public ViewDrawDetector(String detectTag, int eventId, int detectFrames) {
        mDetectTag = detectTag;
        mEventId = eventId;
        mDetectFrames = detectFrames;
    }

    /**
     * 开始检测view的绘制，extras为附加信息
     */
    public void attachTo(View view, Bundle extras) {
        Logit.d(TAG, "attachTo detectTag:" + mDetectTag + ",view:" + view + ",extras:" + extras);
        // Without a view nothing is timed: the detector counts as completed and no report follows.
        if (null == view) {
            mCompleted = true;
            return;
        }
        mDetectedView = view;
        mFrames = 0;
        mBeginTime = SystemClock.uptimeMillis();
        view.getViewTreeObserver().addOnDrawListener(this);
        // Invalidating asks for a draw at once, so frame counting starts without waiting for some
        // other change to the view.
        view.invalidate();
    }

    @Override
    public void onDraw() {
        // The pre-increment counts this draw first: with mDetectFrames 3, the third draw ends the
        // detection. Draws that come after completion but before the posted removal has run return
        // here.
        if (mCompleted || ++mFrames < mDetectFrames) {
            return;
        }
        mDrawMills = SystemClock.uptimeMillis() - mBeginTime;
        complete();
        reportDetectIfNeeded();
    }

    /**
     * 强制结束检测，不上报
     */
    public void forceComplete() {
        Logit.d(TAG, "forceComplete detectTag:" + mDetectTag);
        complete();
    }

    private void complete() {
        mCompleted = true;
        final View view = mDetectedView;
        mDetectedView = null;
        if (null != view) {
            // OnDrawListener不能在onDraw中移除
            view.post(new Runnable() {
                public void run() {
                    view.getViewTreeObserver().removeOnDrawListener(ViewDrawDetector.this);
                }
            });
        }
    }

    @Override
    public void reportDetectIfNeeded() {
        Logit.d(TAG, "reportDetectIfNeeded drawMills:" + mDrawMills + ",frames:" + mFrames);
        if (mDrawMills > DetectorHelper.getDrawMills(mEventId)) {
            DetectReporter.reportViewDrawDetect(getFrameRatio(), getVsyncTime());
        }
    }

    @Override
    public boolean isCompleted() {
        return mCompleted;
    }

    @Override
    public float getVsyncTime() {
        return 1000 * 1000.0f / 120;
    }

    @Override
    public String getDetectTag() {
        return mDetectTag;
    }

    /**
     * 允许的绘制耗时占实际耗时的百分比
     */
    @Override
    public int getFrameRatio() {
        if (mDrawMills <= 0) {
            return 100;
        }
        // Gives the threshold as a percentage of the measured time, capped at 100. A 50 ms
        // threshold against 200 ms drawn gives 25. A zero or negative measurement counts as 100.
        return (int) Math.min(100, DetectorHelper.getDrawMills(mEventId) * 100 / mDrawMills);
    }
}
