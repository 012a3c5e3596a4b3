/*
 * Carries the settings that DetectManager.initDetector keeps for the life of the detector: base
 * package, base detector id, version code and name, and the FFPM type values. Every field is final
 * and public; the getters return them unchanged, and toString formats them on one line for
 * logging.
 */
package com.evmerel.widget.common.util.detector;

/**
 * 构建一个动画检测类型参数类
 */
public class DetectParam {

    public final String mBasePackage;
    public final int mBaseDetectorId;
    public final int mVersionCode;
    public final String mVersionName;
    public final int mFFPMType;
    public final String mFFPMAnimType;
    public final String mFFPMViewDrawType;
    public final String mFFPMMemoryType;

    /**
     * No validation: nulls and any ints are stored as given.
     */
    public DetectParam(String basePackage, int baseDetectorId,
            int versionCode, String versionName, int ffpmType,
            String ffpmAnimType, String ffmViewDrawType, String ffpmMemoryType
    ) {
        this.mBasePackage = basePackage;
        this.mBaseDetectorId = baseDetectorId;
        this.mVersionCode = versionCode;
        this.mVersionName = versionName;
        this.mFFPMType = ffpmType;
        this.mFFPMAnimType = ffpmAnimType;
        this.mFFPMViewDrawType = ffmViewDrawType;
        this.mFFPMMemoryType = ffpmMemoryType;
    }

    /**
     * 获取包名
     */
    public String getBasePackage() {
        return mBasePackage;
    }

    /**
     * 获取基础检测ID
     */
    public int getBaseDetectorId() {
        return mBaseDetectorId;
    }

    /**
     * 获取版本码信息
     */
    public int getVersionCode() {
        return mVersionCode;
    }

    /**
     * 获取版本名称
     */
    public String getVersionName() {
        return mVersionName;
    }

    /**
     * 获取FFPM类型
     */
    public int getFFPMType() {
        return mFFPMType;
    }

    /**
     * 获取FFPM动画类型
     */
    public String getFFPMAnimType() {
        return mFFPMAnimType;
    }

    /**
     * 获取FFPM视图绘制类型
     */
    public String getFFPMViewDrawType() {
        return mFFPMViewDrawType;
    }

    /**
     * 获取FFPM内存类型
     */
    public String getFFPMMemoryType() {
        return mFFPMMemoryType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("(")
                .append("package:").append(mBasePackage)
                .append(",detectId:").append(mBaseDetectorId)
                .append(",versionInfo:").append(mVersionCode).append("-").append(mVersionName)
                .append(",ffpmType:").append(mFFPMType)
                .append(",animType:").append(mFFPMAnimType)
                .append(",viewType:").append(mFFPMViewDrawType)
                .append(",memoryType:").append(mFFPMMemoryType)
                .append(")");
        return sb.toString();
    }
}
