/*
 * TEMPORARY smallest compiling copy for the core branch only: stands in for the first commit's
 * manager/PushManagerImpl.kt (owned by the push branch, still out of this branch's build) with the
 * members the core files call. It only logs. Drop this file at merge, when the push branch's
 * PushManagerImpl is in the build.
 */
package com.vivo.familycare.widget.manager

import android.content.Context
import com.vivo.common.util.FCWLogUtil

object PushManagerImpl {
    private const val TAG = "FCW.PushManagerImpl"

    // 0: not bound, 1: binding, 2: bound, 3: bind failed
    var mBindPushState = 0
        private set

    fun init(context: Context) {
        FCWLogUtil.d(TAG, "init push (core branch copy: no push SDK here)")
    }

    fun openPush(context: Context) {
        FCWLogUtil.d(TAG, "openPush (core branch copy)")
    }

    fun closePush(context: Context) {
        FCWLogUtil.d(TAG, "closePush (core branch copy)")
    }
}
