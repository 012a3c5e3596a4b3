/*
 * Drives a push SDK client and records its bind progress in mBindPushState. init sets the state to
 * binding, initializes the client, checks whether push is supported, then queues a PushQueryTask
 * on the background executor with a PushResultCallback. Results return through handleBindResult
 * and handleSubscribeState, which set the state to bound or failed. openPush and closePush turn
 * push on or off, and each call logs and swallows its exceptions.
 */
package com.vivo.familycare.widget.manager

import android.content.Context
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.FFPMUtil
import com.vivo.familycare.widget.CommonOperation
import executor.TaskExecutors
import pushsdk.PushInitConfig
import pushsdk.PushQueryTask
import pushsdk.PushSdkClient

object PushManagerImpl {
    private const val TAG = "FCW.PushManagerImpl"

    /**
     * JvmStatic makes these entry points callable as static methods from Java callbacks.
     */
    @JvmStatic
    fun handleBindResult(result: Int) {
        applyBindResult(result)
    }

    @JvmStatic
    fun handleSubscribeState(context: Context, state: Int) {
        applySubscribeState(context, state)
    }

    fun init(context: Context) {
        applyPushBind(context)
    }

    fun openPush(context: Context) {
        applyPushOpen(context)
    }

    fun closePush(context: Context) {
        applyPushClose(context)
    }

    // 0: not bound, 1: binding, 2: bound, 3: bind failed
    var mBindPushState = 0
        private set

    private fun applyPushBind(context: Context) {
        FCWLogUtil.d(TAG, "init push")
        try {
            FCWLogUtil.d(TAG, "push initialize")
            // The state is set to 1 before the SDK is touched, so callers see binding while the
            // query runs.
            mBindPushState = 1
            val extraParams: PushInitConfig = PushInitConfig()
            extraParams.enabled = true
            extraParams.verbose = false
            PushSdkClient.getInstance(context).initialize(extraParams)
            val pushManager: PushSdkClient = PushSdkClient.getInstance(context)
            val userCallback = PushResultCallback(context)
            val status = pushManager.isSupported()
            // When push is unsupported, the callback's a receives 104 at once; the query task is
            // still queued afterwards.
            if (!status) {
                userCallback.a(104)
            }
            // The query runs on the background executor, so init returns before any bind or
            // subscribe result comes back.
            TaskExecutors.background.execute(PushQueryTask(userCallback))
        } catch (e: java.lang.Exception) {
            FCWLogUtil.i(TAG, "push init exception $e")
        }
    }

    private fun applyPushOpen(context: Context) {
        try {
            val pushManager: PushSdkClient = PushSdkClient.getInstance(context)
            val status = pushManager.isSupported()
            // Push is turned on only when supported, with a null callback, so the outcome of this
            // call is never reported.
            if (status) {
                pushManager.turnOnPush(null)
            }
        } catch (e: java.lang.Exception) {
            FCWLogUtil.i(TAG, "PUSH open FAIL $e")
        }
    }

    private fun applyPushClose(context: Context) {
        try {
            PushSdkClient.getInstance(context).turnOffPush()
        } catch (e: java.lang.Exception) {
            FCWLogUtil.i(TAG, "PUSH close FAIL $e")
        }
    }

    private fun applySubscribeState(context: Context, state: Int) {
        FCWLogUtil.d(TAG, "init push querySubscribeState code = $state")
        // State 0 counts as already bound. Any other state triggers turnOnPush with a
        // PushResultForwarder, and mBindPushState is left unchanged here.
        if (state == 0) {
            mBindPushState = 2
        } else {
            val pushManager: PushSdkClient = PushSdkClient.getInstance(context)
            val userCallback = PushResultForwarder()
            pushManager.turnOnPush(userCallback)
        }
    }

    private fun applyBindResult(result: Int) {
        // When FFPMUtil.mDebug is set, PUSH_ACCESS_FAIL is reported for every result, including
        // successes.
        if (FFPMUtil.mDebug) {
            FFPMUtil.reportFFPM(FFPMUtil.PUSH_ACCESS_FAIL,
                CommonOperation.applicationContext
            )
        }
        // 0 or 1 mark the state bound, 1002 is only logged and leaves the state as it was, and any
        // other code marks it failed and reports the code, e.g. result 5 gives state 3 and a
        // report carrying "5".
        if (result == 0 || result == 1) {
            FCWLogUtil.d(TAG, "push bind success")
            mBindPushState = 2
        } else if (result == 1002) {
            FCWLogUtil.d(TAG, "push is init")
        } else {
            FCWLogUtil.d(TAG, "push bind fail $result")
            mBindPushState = 3
            FFPMUtil.reportFFPMWithErrorInfo(FFPMUtil.PUSH_ACCESS_FAIL,
                CommonOperation.applicationContext, result.toString(), "push bind fail")
        }
    }
}
