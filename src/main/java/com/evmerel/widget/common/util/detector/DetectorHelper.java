/*
 * Static helpers shared by the detectors. They build event, trace and view tags, and pick
 * millisecond limits by event id. They also build per-widget broadcast action and permission
 * strings, broadcast a snapshot of the process memory, and read the platform's receiver-export
 * flag through reflection.
 */
package com.evmerel.widget.common.util.detector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.View;

import com.evmerel.widget.common.util.Logit;
import com.evmerel.widget.common.util.VivoUtils;

public class DetectorHelper {

    public static final String TAG = "DetectorHelper";

    /**
     * Picks a prefix by event id (unknown ids give "invalid_"), then appends runTimeId and
     * widgetTag separated by underscores; e.g. EVENT_UPDATE, "clock" and 3 give "update_3_clock".
     */
    public static String makeEventTag(int eventId, String widgetTag, int runTimeId){
        final StringBuilder builder;
        switch (eventId){
            case DetectorConstant.EVENT_ID.EVENT_INIT:
                builder = new StringBuilder("init_");
                break;
            case DetectorConstant.EVENT_ID.EVENT_UPDATE:
                builder = new StringBuilder("update_");
                break;
            case DetectorConstant.EVENT_ID.EVENT_ANIM:
                builder = new StringBuilder("anim_");
                break;
            default:
                builder = new StringBuilder("invalid_");
                break;
        }
        builder.append(runTimeId).append("_").append(widgetTag);
        return builder.toString();
    }

    /**
     * Init maps to 60 ms, update to 120 ms and anim to 200 ms, and any other id falls back to 120;
     * RunTimeDetector passes a DETECT_LEVEL here, whose values line up with these ids.
     */
    public static int getRuntimeMills(int eventId){
        switch (eventId){
            case DetectorConstant.EVENT_ID.EVENT_INIT:
                return DetectorConstant.RUN_TIME_DESC.STRICT_MILLS;
            case DetectorConstant.EVENT_ID.EVENT_UPDATE:
                return DetectorConstant.RUN_TIME_DESC.NORMAL_MILLS;
            case DetectorConstant.EVENT_ID.EVENT_ANIM:
                return DetectorConstant.RUN_TIME_DESC.LENIENT_MILLS;
            default:
                return DetectorConstant.RUN_TIME_DESC.NORMAL_MILLS;
        }
    }

    /**
     * Init gives 60 ms and anim 200 ms; update has no case of its own and gets the 150 ms default.
     */
    public static int getDrawMills(int eventId){
        switch (eventId){
            case DetectorConstant.EVENT_ID.EVENT_INIT:
                return DetectorConstant.VIEW_DRAW_DESC.STRICT_MILLS;
            case DetectorConstant.EVENT_ID.EVENT_ANIM:
                return DetectorConstant.VIEW_DRAW_DESC.LENIENT_MILLS;
            /**
             * If eventId dont knew, use NORMAL_MILLS
             */
            default:
                return DetectorConstant.VIEW_DRAW_DESC.NORMAL_MILLS;
        }
    }

    /**
     * Appending the widget name makes the action unique to each widget; makeNotifyPermission
     * builds the matching permission string the same way.
     */
    public static String makeNotifyAction(String widgetName) {
        return DetectorConstant.MEMORY_INFO.MEMORY_NOTIFY_ACTION + widgetName;
    }

    public static String makeNotifyPermission(String widgetName) {
        return DetectorConstant.MEMORY_INFO.MEMORY_NOTIFY_PERMISSION + widgetName;
    }

    public static void notifyMemoryToDetector(Context context, String basePackage, Bundle extra) {
        Debug.MemoryInfo memoryInfo = VivoUtils.vivo_do();
        // Nothing is logged or sent when the helper returns no memory info.
        if(memoryInfo != null) {
            int totalPss = memoryInfo.getTotalPss();
            int nativePss = memoryInfo.nativePss;
            int dalvikPss = memoryInfo.dalvikPss;
            int otherPss = memoryInfo.otherPss;

            // Built from basePackage, so a receiver has to register for this exact
            // package-specific action.
            String action = DetectorHelper.makeNotifyAction(basePackage);
            Logit.d(TAG,"notifyMemoryToDetector widget-process totalPss:" + totalPss + ",nativePss:" + nativePss
                    + ",dalvikPss:" + dalvikPss + ",otherPss:" + otherPss+ ",action:" + action);

            Intent intent = new Intent();
            intent.setAction(action);
            // setPackage limits delivery of the broadcast to that one package.
            intent.setPackage("com.evmerel.launcher2");
            intent.putExtra(DetectorConstant.MEMORY_INFO.KEY_MEMORY_INFO,memoryInfo);
            // The caller's bundle is optional; when it is null, no bundle extra is added.
            if(extra != null) {
                intent.putExtra(DetectorConstant.MEMORY_INFO.KEY_MEMORY_BUNDLE,extra);
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Dragging maps to start, settling to fling, and idle or any unknown state to end; e.g. state
     * 2 with tag "list" gives "list_scrollFling".
     */
    public static String getTraceScrollState(final int state,final String detectTag){
        final String stateDesc ;
        switch (state) {
            case SCROLL_STATE_DRAGGING:
                stateDesc = "scrollStart";
                break;
            case SCROLL_STATE_SETTLING:
                stateDesc = "scrollFling";
                break;
            case SCROLL_STATE_IDLE:
            default:
                stateDesc = "scrollEnd";
                break;
        }
        return detectTag + "_" + stateDesc;
    }

    public static String getDetectViewTag(View view) {
        // The hex hash plus the simple class name, e.g. "1b6d3586_TextView", tells apart views of
        // the same class; a null view gives DETECTOR_TAG_INVALID.
        return null != view ? (Integer.toHexString(view.hashCode()) + "_" + view.getClass().getSimpleName()) : DetectorConstant.DETECTOR_TAG_INVALID;
    }

    /**
     * 通过反射读取Context.RECEIVER_EXPORTED的值
     */
    public static int getReceiverExportedFlag(){
        int exportFlag = 2;//fallback value of RECEIVER_EXPORTED
        try {
            // The static field is read with a null receiver; if the running platform has no such
            // field, the exception is logged and the fallback of 2 is kept.
            exportFlag = Context.class.getField("RECEIVER_EXPORTED").getInt(null);
        } catch (Exception e) {
            Logit.e(TAG,"getReceiverExportedFlag exception",e);
        }
        return exportFlag;
    }

    /**
     * State values matched by getTraceScrollState.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;
}
