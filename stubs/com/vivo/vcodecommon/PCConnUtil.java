package com.vivo.vcodecommon;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.List;

/**
 * Stand-in for the analytics (vcode) SDK: tells a connected PC debugging tool that events were uploaded. No tool is connected here,
 * so the count is only logged.
 */
public final class PCConnUtil {
    public static void onSuccess(List<?> events, int type, Object extra) {
        LogUtil.d("VCode.PCConnUtil", "uploaded " + events.size() + " events, type " + type);
    }
}
