/*
 * Holds the process-wide application context and main-thread Handler, and runs start-up setup.
 * init stores the context, creates the Handler, registers the connection observer, initialises the
 * account SDK and loads account data. init must run before mMainHandler or applicationContext is
 * read; before that, the lateinit field and the !! getter both throw.
 */
package com.vivo.familycare.widget

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.evmerel.account.base.BBKAccountManager
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.util.ConnectionUtils

object CommonOperation {
    private const val TAG = "FCW.CommonOperation"
    private var appContext: Context? = null
    lateinit var mMainHandler:Handler
    /**
     * Nullable view of the same context, for callers that may run before init.
     */
    val applicationContextOnProvider: Context? get() = appContext

    fun init(context: Application): Boolean {
        appContext = context
        mMainHandler = Handler(Looper.getMainLooper())
        ConnectionUtils.registerObserver()
        // This result is returned unchanged; the caller uses it to decide whether push and data
        // collection start.
        val noNetworkAuthority = ConnectionUtils.checkNetworkingAuthority()
        // An account SDK failure is only logged, so account data loading below still runs.
        try {
            BBKAccountManager.getInstance().init(context)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "bbkAccountManager init exception:" + e.message)
        }
        AccountManager.initAccountData(false)
        return noNetworkAuthority
    }

    var applicationContext: Context
        get() = appContext!!
        set(context) {
            FCWLogUtil.d(TAG, "setApplicationContext ")
            appContext = context
        }
}
