/*
 * Sends messages to VLog at error, debug, info and verbose levels, and also copies each one to
 * LogCaptureUtil while mWriteToFile is set. The exception overload of e passes only the tag and
 * message to the file, not the exception.
 */
package com.vivo.common.util

import android.os.Build

import com.vivo.familycare.widget.util.LogCaptureUtil

import vivo.util.VLog

/**
 * 写日志工具类
 */
object FCWLogUtil {

    private val IS_LOG_CTRL_OPEN = true
    private val ENG = Build.TYPE == "eng"

    /**
     * Global switch checked on every call, so a change applies from the next message onward.
     */
    var mWriteToFile = false

    /**
     * 错误日志
     */
    fun e(tag: String?, msg: String) {
        VLog.e(tag, msg)
        if (mWriteToFile) {
            LogCaptureUtil.writeToLogFile(tag, msg)
        }

    }

    fun e(tag: String?, msg: String?, tr: Exception?) {
        VLog.e(tag, msg, tr)
        if (mWriteToFile) {
            LogCaptureUtil.writeToLogFile(tag, msg)
        }

    }

    /**
     * 调试日志
     */
    fun d(tag: String?, msg: String) {
        VLog.d(tag, msg)
        if (mWriteToFile) {
            LogCaptureUtil.writeToLogFile(tag, msg)
        }

    }

    fun i(tag: String?, msg: String) {
        VLog.i(tag, msg)
        if (mWriteToFile) {
            LogCaptureUtil.writeToLogFile(tag, msg)
        }

    }

    fun v(tag: String?, msg: String) {
        VLog.v(tag, msg)
        if (mWriteToFile) {
            LogCaptureUtil.writeToLogFile(tag, msg)
        }

    }


}
