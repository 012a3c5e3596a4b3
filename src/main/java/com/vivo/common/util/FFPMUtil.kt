/*
 * Builds FfpmReporter fault reports with a fixed module id, level and fault type, then sends them.
 * The two context-based methods take the app version from the context and send only when the
 * network is connected; otherwise they drop the report. The other-process variant takes the
 * version as a string and always sends, attaching the reason only if it passes several checks.
 */
package com.vivo.common.util

import app.alvalio.log.FfpmReporter

import android.content.Context
import android.text.TextUtils

import com.vivo.familycare.widget.util.CommonUtil

import vivo.util.VLog

object FFPMUtil {
    private const val TAG = "FCW.FFPMUtil"
    /**
     * Read once from a system property when the object is first loaded; only this object can
     * change it.
     */
    var mDebug = SystemPropertiesCompat.getBoolean("familycare.ffpm.open", false)
        private set
    private const val MODULE_ID = 10104  //模块ID
    /* 上报格式是 10104_14 */
    val LAUNCHER_NOT_SHOW = "10104_14"
    /* push access fail，上报格式是 10104_15 */
    val PUSH_ACCESS_FAIL = "10104_15"
    private const val level = 2  //故障等级
    private const val trouble = 1  //故障类型

    /**
     * A new reporter is built on each call, so no state carries over between reports.
     */
    private fun getFFPM(context: Context): FfpmReporter {
        return FfpmReporter(MODULE_ID, level, trouble, CommonUtil.getAppVersion(context))
    }


    /**
     * 用ffpm上报问题
     * subType：子类型
     */
    fun reportFFPM(subType: String, context: Context) {
        FCWLogUtil.d(TAG, "reportFFPM subType: " + subType + ",isNetworkConnected = " +
                NetworkUtils.isNetworkConnected(context))
        if (NetworkUtils.isNetworkConnected(context)) {
            val ffpm = getFFPM(context)
            ffpm.setSubType(subType)
            ffpm.send()
        }
    }

    /*
     * 在其他进程中使用ffpm上报，reason需以"subType_"开头
     */
    fun reportFFPMInOtherProcessWithDetail(subType: String, appVersion: String, reason: String) {
        var reporter = FfpmReporter(MODULE_ID, level, trouble, appVersion)
        reporter.setSubType(subType)
        if (!TextUtils.isEmpty(reason)) {
            // The reason is written straight into the reporter's values, next to the subtype that
            // setSubType stored there.
            val values = reporter.mValues
            val subtype = values.getAsString("subtype")
            if (TextUtils.isEmpty(subtype)) {
                VLog.e("FFPM", "Error. You should call setSubType before calling setReason.")
            } else if (!reason.startsWith(subtype + "_")) {
                VLog.e("FFPM", "Error. Your reason is not starts with " + subtype + "_.")
            } else if (reason.length == subtype.length + 1) {
                VLog.e("FFPM", "Error. The length of your reason is non-compliant.")
            } else {
                values.put("reason", reason)
            }
        } else {
            VLog.e("FFPM", "Error. Your reason param should not be empty !")
        }
        // Sent even when the reason was rejected, just without a reason field.
        reporter.send()
    }


    /**
     * 用ffpm上报问题，并附带错误码和详细信息
     * subType：子类型
     */
    fun reportFFPMWithErrorInfo(subType: String, context: Context, errorCode: String, detail: String?) {
        FCWLogUtil.d(TAG, "reportFFPMWithErrorInfo subType: " + subType + ", errorCode: " + errorCode +
                ",isNetworkConnected = " + NetworkUtils.isNetworkConnected(context))
        if (NetworkUtils.isNetworkConnected(context)) {
            val ffpm = getFFPM(context)
            ffpm.setSubType(subType)
            // The error code goes in slot 1 and the detail, which may be null, goes in slot 2.
            ffpm.putData(1, errorCode)
            ffpm.putData(2, detail)
            ffpm.send()
        }
    }
}
