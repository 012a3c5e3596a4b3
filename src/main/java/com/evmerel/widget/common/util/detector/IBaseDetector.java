/*
 * Common contract for detectors that time an event and report if needed.
 */
package com.evmerel.widget.common.util.detector;

public interface IBaseDetector{

    boolean isCompleted();

    float getVsyncTime();

    String getDetectTag();

    void reportDetectIfNeeded();

    /**
     * 检测过程中渲染帧率占比
     */
    int getFrameRatio();
}
