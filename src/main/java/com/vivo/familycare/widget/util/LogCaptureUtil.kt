/*
 * Appends tagged, timestamped log lines to a file on a background handler thread. Capture stops
 * itself after a line cap.
 */
package com.vivo.familycare.widget.util

import android.os.Handler
import android.os.HandlerThread

import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.CommonOperation

import java.io.File
import java.io.FileWriter

object LogCaptureUtil {

    private var mLastTime: Long = 0
    private var mLogCount: Int = 0
    private var mLogFile: File? = null
    private lateinit var mLogThread: HandlerThread
    private var mLogHandler: Handler? = null
    /**
     * The path sits in the app's external files directory and is computed once, when the object is
     * first used.
     */
    private var mLogcatPath: String =
        CommonOperation.applicationContext.getExternalFilesDir(null)?.absolutePath + File.separator + "logcat.txt"

    fun writeToLogFile(tag: String?, msg: String?) {
        // The write is queued on mLogHandler. When that is null, the safe call skips it and the
        // line is dropped.
        mLogHandler?.post {
            val log = "$tag:$msg"
            val data = "${getCurrentTimeAll()}:${log}" + "\n"
            var fileWriter: FileWriter? = null
            try {
                // The file is opened in append mode and closed after every line, so each line is
                // on disk once its task finishes.
                fileWriter = FileWriter(mLogFile, true)
                fileWriter.write(data)
                mLogCount++
                if (mLogCount > 100000) {
                    stopLogCapture()
                }
            } catch (e:  Exception) {
                FCWLogUtil.d("LogCaptureUtil", "writeToLogFile, e: " + e.message)
            } finally {
                runCatching { fileWriter?.flush() }
                runCatching { fileWriter?.close() }
            }
        }
    }

    fun reset() {
        mLogCount = 0
        mLastTime = 0
    }

    /**
     * quit ends the thread's looper and discards queued writes. Turning off
     * FCWLogUtil.mWriteToFile then stops new lines from being routed here.
     */
    fun stopLogCapture() {
        if (::mLogThread.isInitialized) {
            mLogThread.quit()
        }
        LogCaptureUtil.reset()
        FCWLogUtil.mWriteToFile = false
    }
}
