/*
 * Decides which performance reports are sent through FfpmReporter, and builds them. The
 * constructor fixes the feature flags from DetectParam: reporting needs a positive FFPM type, and
 * each category is on only when its sub-type string is non-empty. Each report builds a
 * ContentValues-backed reporter, then sets a reason and numbered data slots and sends it. Memory
 * reports go out only when total PSS exceeds the limit, and at most once per 24 h per instance.
 */
package com.evmerel.widget.common.util.detector;

import app.alvalio.log.FfpmReporter;

import android.content.ContentValues;
import android.os.Debug;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.evmerel.widget.common.util.Logit;

import vivo.util.VLog;

public final class FFPMCollectManager {
    public static final String TAG = "FFPMCollectManager";

    public final boolean mSupportFFPM;

    public final boolean mViewDrawEnable;

    public final boolean mMemoryEnable;

    public final boolean mAnimEnable;

    /**
     * Timestamp of the last memory report on the SystemClock.elapsedRealtime() clock; 0 means no
     * report has been sent yet.
     */
    public long mLastMemoryReportTime;

    public FFPMCollectManager(DetectParam dtParam){
        mSupportFFPM = dtParam.getFFPMType() > 0;
        mAnimEnable = !TextUtils.isEmpty(dtParam.getFFPMAnimType());
        mViewDrawEnable = !TextUtils.isEmpty(dtParam.getFFPMViewDrawType());
        mMemoryEnable = !TextUtils.isEmpty(dtParam.getFFPMMemoryType());
    }

    /**
     * Fills the code, version, fixed level 3 and trouble 1, subtype, info key and info value;
     * invalid inputs are only logged and leave their key out, so a reporter is always returned.
     */
    private FfpmReporter getFFPMBuilder(DetectParam dtParam, String subType){
        int messageCode = dtParam.getFFPMType();
        String version = dtParam.getVersionName();
        FfpmReporter ffpmBuilder = new FfpmReporter();
        ContentValues cv = new ContentValues();
        ffpmBuilder.mValues = cv;
        //设置业务id
        ffpmBuilder.mCode = messageCode;
        //设置版本
        if (TextUtils.isEmpty(version)) {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        } else {
            cv.put("version", version);
        }
        //设置等级
        cv.put("level", 3);
        //设置问题类型
        cv.put("trouble", 1);
        // For code 123, "123_anim" is stored, "123_" is rejected because its length 4 equals 3 +
        // 1, and "45_anim" is rejected for its prefix; an empty subtype is skipped silently.
        if (!TextUtils.isEmpty(subType)) {
            //子类型必须是业务id开头
            if (!subType.startsWith(String.valueOf(messageCode) + "_")) {
                VLog.e("FFPM", "Error. Your subtype is not starts with " + String.valueOf(messageCode) + "_");
            } else {
                //子类型不能只有业务id和下划线，否则拒绝
                if (subType.length() != String.valueOf(messageCode).length() + 1) {
                    cv.put("subtype",subType);//设置子类型
                } else {
                    VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
                }
            }
        }
        String infoKey = dtParam.getVersionName();
        if (TextUtils.isEmpty(infoKey)) {
            VLog.e("FFPM", "Error. Your infokey param should not be empty !");
        } else {
            cv.put("infokey", infoKey);// 设置info
        }
        int infoValue = dtParam.getVersionCode();
        cv.put("infovalue", infoValue);//设置info值
        return ffpmBuilder;
    }

    private void reportBackgroundAnimation(String value,DetectParam dtParam){
        // Sends only when reporting is supported and the animation sub-type is set; otherwise it
        // only logs an error.
        if(mSupportFFPM && mAnimEnable) {
            FfpmReporter ffpm = getFFPMBuilder(dtParam, dtParam.getFFPMAnimType());
            ffpm.setReason(dtParam.getFFPMAnimType() + "_1"); //reason告诉ffpm什么原因上报可以发送
            ffpm.putData(1, value);//重要参数
            ffpm.send();//发送log
        }else{
            Logit.e(TAG,"reportBackgroundAnimation error "
                    + "dtParam:" + dtParam.getFFPMType() + "," +dtParam.getFFPMAnimType());
        }
    }

    private void reportBackgroundViewUpdate(String desc,String desc2,DetectParam dtParam){
        // Needs the view-draw sub-type and fills two data slots; the reason suffix here is "_2".
        if(mSupportFFPM && mViewDrawEnable) {
            FfpmReporter ffpm = getFFPMBuilder(dtParam, dtParam.getFFPMViewDrawType());
            ffpm.setReason(dtParam.getFFPMViewDrawType() + "_2"); 	    //reason告诉ffpm什么原因上报可以发送
            ffpm.putData(1, desc);//重要参数
            ffpm.putData(2,desc2);
            ffpm.send();//发送log
        }else{
            Logit.e(TAG,"reportBackgroundViewUpdate error "
                    + "dtParam:" + dtParam.getFFPMType() + "," + dtParam.getFFPMViewDrawType());
        }
    }

    private void reportWidgetProcessMemory(String totalPss,String nativePss,String dalvikPss,
                                           String otherPss,DetectParam dtParam) {
        // The four PSS strings fill data slots 1 to 4, in that order.
        if (mSupportFFPM && mMemoryEnable) {
            FfpmReporter ffpm = getFFPMBuilder(dtParam, dtParam.getFFPMMemoryType());
            ffpm.setReason(dtParam.getFFPMMemoryType() + "_1"); 	    //reason告诉ffpm什么原因上报可以发送
            ffpm.putData(1, totalPss);//重要参数
            ffpm.putData(2, nativePss);
            ffpm.putData(3, dalvikPss);
            ffpm.putData(4, otherPss);
            ffpm.send();//发送log
        }else{
            Logit.e(TAG,"reportWidgetProcessMemory error "
                    + "dtParam:" + dtParam.getFFPMType() + "," + dtParam.getFFPMMemoryType());
        }
    }

    /**
     * 收集点在界面动画
     */
    public void collectBackgroundAnimation(String desc,DetectParam dtParam){
        reportBackgroundAnimation(desc,dtParam);
    }

    /**
     * 收集点在单view更新,当前不上报
     */
    public void collectBackgroundViewUpdate(String desc, View view,DetectParam dtParam){
    }

    /**
     * memoryInfo must be non-null, since its PSS values are read straight away.
     */
    public void collectWidgetProcessMemory(Debug.MemoryInfo memoryInfo,DetectParam dtParam){
        boolean overflow ;
        // Widgets whose base package is in SPECIAL_WIDGET_LIST get 102400 kB instead of 35840 kB;
        // e.g. a total PSS of 40000 kB overflows for an ordinary widget but not for a listed one.
        if(DetectorConstant.MEMORY_INFO.SPECIAL_WIDGET_LIST.contains(dtParam.getBasePackage())) {
            overflow = memoryInfo.getTotalPss() > DetectorConstant.MEMORY_INFO.SPECIAL_WIDGET_MAX_MEMORY_SIZE;
        }else{
            overflow = memoryInfo.getTotalPss() > DetectorConstant.MEMORY_INFO.WIDGET_MAX_MEMORY_SIZE;
        }
        long nowTime = SystemClock.elapsedRealtime();
        // Nothing is done below the limit; above it, the first report always goes out, and later
        // ones need more than 86,400,000 ms since the last.
        if(overflow) {
            if(mLastMemoryReportTime == 0
                    || nowTime - mLastMemoryReportTime > DetectorConstant.MEMORY_INFO.MEMORY_MIN_REPORT_TIME_INTERVAL) {
                reportWidgetProcessMemory("totalPss:" + memoryInfo.getTotalPss()
                        ,"nativePss:" + memoryInfo.nativePss
                        ,"dalvikPss:" + memoryInfo.dalvikPss
                        ,"otherPss:" + memoryInfo.otherPss,dtParam);
                // The time is taken again after sending, so the next 24 h window starts once the
                // report has been made.
                mLastMemoryReportTime = SystemClock.elapsedRealtime();
            }else{
                Logit.w(TAG,"collectWidgetProcessMemory must exceed 24h "
                        + "nowTime:" + nowTime + ",mLastMemoryReportTime:" + mLastMemoryReportTime);
            }
        }
    }

    public boolean isSupportFFPM() {
        return mSupportFFPM;
    }

    public boolean isAnimEnable() {
        return mAnimEnable;
    }

    public boolean isViewDrawEnable() {
        return mViewDrawEnable;
    }

    public boolean isMemoryEnable() {
        return mMemoryEnable;
    }
}
