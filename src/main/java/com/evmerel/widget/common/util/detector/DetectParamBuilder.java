/*
 * Collects the eight DetectParam constructor arguments through chained setters and passes them
 * over in one call in build. Each setter stores its value and returns the same builder, so calls
 * chain and may come in any order. A value set twice keeps the last one. Fields left unset reach
 * build as Java defaults (null or 0), except the base detector id.
 */
package com.evmerel.widget.common.util.detector;

/**
 * DetectParam的构建类，setter与DetectParam构造参数一一对应
 */
public class DetectParamBuilder {

    public String mBasePackage;
    /**
     * Starts at DETECTOR_ID_INVALID, so a param built without setBaseDetectorId carries that
     * marker rather than 0.
     */
    public int mBaseDetectorId = DetectorConstant.DETECTOR_ID_INVALID;
    public int mVersionCode;
    public String mVersionName;
    public int mFFPMType;
    public String mFFPMAnimType;
    public String mFFPMViewDrawType;
    public String mFFPMMemoryType;

    public DetectParamBuilder setBasePackage(String basePackage) {
        mBasePackage = basePackage;
        return this;
    }

    public DetectParamBuilder setBaseDetectorId(int baseDetectorId) {
        mBaseDetectorId = baseDetectorId;
        return this;
    }

    public DetectParamBuilder setVersionCode(int versionCode) {
        mVersionCode = versionCode;
        return this;
    }

    public DetectParamBuilder setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }

    public DetectParamBuilder setFFPMType(int ffpmType) {
        mFFPMType = ffpmType;
        return this;
    }

    public DetectParamBuilder setFFPMAnimType(String ffpmAnimType) {
        mFFPMAnimType = ffpmAnimType;
        return this;
    }

    public DetectParamBuilder setFFPMViewDrawType(String ffpmViewDrawType) {
        mFFPMViewDrawType = ffpmViewDrawType;
        return this;
    }

    public DetectParamBuilder setFFPMMemoryType(String ffpmMemoryType) {
        mFFPMMemoryType = ffpmMemoryType;
        return this;
    }

    public DetectParam build() {
        // Arguments follow the constructor's order, so a new field must go in the matching
        // position here. Each build makes a new DetectParam from the field values at that moment.
        return new DetectParam(mBasePackage, mBaseDetectorId, mVersionCode, mVersionName,
                mFFPMType, mFFPMAnimType, mFFPMViewDrawType, mFFPMMemoryType
        );
    }
}
