/*
 * Holds one process-wide binding to the widget data service and forwards widget calls and report
 * events over its AIDL interface. bindDataService starts the bind. onServiceConnected then stores
 * the interface, links the death recipient, clears the in-progress flag and triggers
 * getAllChildInfo. If the binder dies while the widget is not disabled, the death recipient binds
 * again with the last saved context and health-app flag, and unBindDataService tears all of this
 * down. Each forwarding method checks mService, so calls made before connection or after unbind do
 * nothing, and caught remote exceptions are logged rather than rethrown.
 */
package com.vivo.familycare.widget.util

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.DeadObjectException
import android.os.IBinder
import android.os.RemoteException
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.IFamilyWidgetAidlInterface
import com.vivo.familycare.widget.manager.ThreadPoolManager
import java.util.TimeZone

/**
 * Bind flags are read and written from the main thread, the death callback and callers without
 * locking. mBindServiceToInitWidget is set before bindService and is cleared only in
 * onServiceConnected, unBindDataService or isServiceUseful, and also when bindService returns
 * false or throws DeadObjectException.
 */
@SuppressLint("StaticFieldLeak")
object ServiceUtils {
    private const val TAG = "FCW.ServiceUtils"

    /**
     * Holds the context from the last bindDataService call that passed its guard, so the death
     * recipient can rebind; unBindDataService clears it.
     */
    private var mContext: Context? = null
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or
     * unBindDataService.
     */
    private var mService: IFamilyWidgetAidlInterface? = null
    private var mBindServiceToInitWidget    // 是否绑定了service
            = false
    private var mCorrectUnbindService    // 是否已解绑Service，不再绑定Service
            = false
    /**
     * Holds the isHealthApp value from the last bind that passed the guard; the death recipient
     * reuses it and isInHealthApp returns it.
     */
    private var isProcessInHealthApp = false
    private var mBindRetryCount = 0
    /**
     * unBindDataService ignores calls within 1000 ms of this time. A successful bind resets it to
     * 0, so the first unbind after it is never throttled.
     */
    private var mLastUnBindServiceTime: Long = 0

    // Service死亡后，若widget未被禁用则重新绑定
    private var deathRecipient: IBinder.DeathRecipient? = createDeathRecipient()
    private var widgetDisable = false
    /**
     * Holds the time of the last widgetOnActive dispatch, used by the 500 ms throttle in
     * getAllChildInfo.
     */
    private var lastUpdateChildInfo: Long = 0
    private var mKeepAliveConnectionReason: Int? = null

    /**
     * The same connection object is passed to bindService and unbindService, which the platform
     * needs in order to match the unbind to the bind.
     */
    private val mServiceConn: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            FCWLogUtil.d(
                TAG, "onServiceConnected " + name + ", ConnectionReason: " +
                        mKeepAliveConnectionReason
            )
            mCorrectUnbindService = false
            mBindRetryCount = 0
            mService = IFamilyWidgetAidlInterface.Stub.asInterface(service)
            try {
                val recipient = getDeathRecipient()
                if (recipient != null) {
                    // linkToDeath throws RemoteException if the binder has already died. In that
                    // case no recipient is linked and the error is only logged.
                    service.linkToDeath(recipient, 0)
                }
            } catch (e: RemoteException) {
                FCWLogUtil.e(TAG, e.message ?: "")
            }
            // Clearing the flag here lets the next bindDataService call, including the one from
            // the death recipient, pass its guard.
            mBindServiceToInitWidget = false
            getAllChildInfo()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the interface is dropped here; mBindServiceToInitWidget and mContext keep their
            // values. With BIND_AUTO_CREATE the binding stays registered, so the platform may call
            // onServiceConnected again later.
            mService = null
            FCWLogUtil.d(TAG, "onServiceDisconnected " + name + ", isCorrectUnbind: " + mCorrectUnbindService)
        }
    }

    /**
     * Returns null when the package is not installed; versionName itself may also be null.
     */
    fun getAppVersion(context: Context): String? {
        return try {
            val info = context.packageManager.getPackageInfo("com.vivo.familycare.widget", 0)
            info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            FCWLogUtil.e(TAG, e.message, e)
            null
        }
    }

    /**
     * Reports dead when there is no interface, or when the ping or isBinderAlive fails. The ping
     * is a cross-process call, so it can block.
     */
    fun isBinderDead(): Boolean {
        if (mService == null) {
            return true
        }
        if (mService!!.asBinder() != null && mService!!.asBinder().pingBinder() &&
            mService!!.asBinder().isBinderAlive
        ) {
            return false
        }
        FCWLogUtil.d(TAG, "isBinderDead: true")
        return true
    }

    fun isInHealthApp(): Boolean {
        return isProcessInHealthApp
    }

    /**
     * Returns true when the binder is alive. Otherwise it clears the in-progress flag first, so a
     * stale pending bind cannot block the guard in bindDataService, then starts a new bind and
     * returns false.
     */
    fun isServiceUseful(context: Context, isHealthApp: Boolean): Boolean {
        val binderDead = !isBinderDead()
        if (!binderDead) {
            mBindServiceToInitWidget = false
            bindDataService(context, isHealthApp)
        }
        return binderDead
    }

    fun getDeathRecipient(): IBinder.DeathRecipient? {
        return deathRecipient
    }

    /**
     * Runs on a binder thread when the service process dies. It rebinds with mContext and
     * isProcessInHealthApp, and bindDataService returns early if mContext is null.
     */
    private fun createDeathRecipient(): IBinder.DeathRecipient = IBinder.DeathRecipient {
        if (!widgetDisable) {
            FCWLogUtil.d(TAG, "Service is dead and reconnecting")
            bindDataService(mContext, isProcessInHealthApp)
        }
    }

    /**
     * While set to true, bindDataService refuses to bind and the death recipient skips rebinding.
     * It does not unbind a connection that is already in place.
     */
    fun setWidgetDisable(widgetDisable: Boolean) {
        ServiceUtils.widgetDisable = widgetDisable
    }

    /**
     * 绑定Service
     */
    fun bindDataService(context: Context?, isHealthApp: Boolean): Boolean {
        var ret = false
        try {
            FCWLogUtil.d(TAG, "bindService " + mBindServiceToInitWidget + "  " + widgetDisable + "  " + (context == null))
            // A rejected call leaves the saved context and health-app flag unchanged.
            if (context == null || mBindServiceToInitWidget || widgetDisable) {
                FCWLogUtil.d(TAG, "bindService error because " + (context == null) + " " + mBindServiceToInitWidget + " " + widgetDisable)
                return false
            }
            isProcessInHealthApp = isHealthApp
            mContext = context
            mBindServiceToInitWidget = true
            if (deathRecipient == null) {
                deathRecipient = createDeathRecipient()
            }
            val intent = Intent()
            intent.putExtra("isWidgetInHealthApp", isHealthApp)
            intent.setPackage("com.vivo.familycare.widget")
            intent.component = ComponentName(
                "com.vivo.familycare.widget",
                "com.vivo.familycare.widget.service.WidgetDataService"
            )
            // A true result only means the bind was requested. mService stays null until
            // onServiceConnected runs on the main thread.
            ret = context.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)
            if (ret) {
                mLastUnBindServiceTime = 0
            } else {
                mBindServiceToInitWidget = false
            }
            FCWLogUtil.d(TAG, "bindService $ret")
        } catch (e: DeadObjectException) {
            mBindServiceToInitWidget = false
            FCWLogUtil.d(TAG, "bindService error:" + e.message)
        }
        return ret
    }

    /**
     * 间隔超过500ms时，在线程池中通知Service widget已激活
     */
    fun getAllChildInfo() {
        try {
            val now = System.currentTimeMillis()
            // Example: calls at t=1000 and t=1400 dispatch once, and a call at t=1600 dispatches
            // again because 1600 - 1000 = 600 > 500. The timestamp updates even if mService is
            // still null when the task runs.
            if (now - lastUpdateChildInfo > 500) {
                lastUpdateChildInfo = now
                // The remote call runs on the pool so the caller is not held up by it. Exceptions
                // thrown inside the task are outside this try.
                ThreadPoolManager.instance().start(Runnable {
                    mService?.widgetOnActive()
                })
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "getAllChildInfo error:" + e.message)
        }
    }

    fun networkNotConnected(): Boolean {
        return try {
            // Returns the opposite of the service's networkConnected result, and false when there is
            // no service or the call throws.
            mService?.networkConnected()?.not() ?: false
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "networkNotConnected error:" + e.message)
            false
        }
    }

    /**
     * Returns false both when Wi-Fi is not connected and when no service is bound, so callers
     * cannot tell these two cases apart.
     */
    fun isWifiConnected(): Boolean {
        return try {
            mService?.isWifiConnected() ?: false
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "isWifiConnected error:" + e.message)
            false
        }
    }

    fun checkAnimResource() {
        try {
            mService?.checkAnimResource()
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "getAllChildInfo error:" + e.message)
        }
    }

    fun getSpecificResourceInfo(
        deviceType: String,
        duration: Int,
        gender: String,
        childCareMode: Int,
        measurement: String
    ) {
        if (mService != null) {
            try {
                // Only RemoteException is caught here; any other exception from the call reaches
                // the caller.
                mService!!.getSpecificResourceInfo(deviceType, duration, gender, childCareMode, measurement)
            } catch (e: RemoteException) {
                FCWLogUtil.d(TAG, "getSpecificResourceInfo RemoteException :" + e.message)
            }
        }
    }

    fun downLoadResource(url: String, fileName: String, savePath: String, gender: String, index: Int, deviceType: String, measurement: String) {
        try {
            mService?.downLoadResource(url, fileName, savePath, gender, index, deviceType, measurement)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "getAllChildInfo error:" + e.message)
        }
    }

    fun reportResourceDownloadDialogExposure(isHealthApp: Boolean) {
        try {
            mService?.reportResourceDownloadDialogExposure(isHealthApp)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "getAllChildInfo error:" + e.message)
        }
    }

    fun reportResourceDownloadDialogClick(clickButton: String, isHealthApp: Boolean) {
        try {
            mService?.reportResourceDownloadDialogClick(clickButton, isHealthApp)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "getAllChildInfo error:" + e.message)
        }
    }

    /**
     * Returns early when the previous accepted unbind was 1000 ms ago or less. If unbindService
     * throws IllegalArgumentException, for example for a connection that is not registered, the
     * fields after it keep their values, but the timestamp has already been updated.
     */
    fun unBindDataService(context: Context?) {
        if (context == null) {
            FCWLogUtil.d(TAG, "unBindDataService error because context is null")
        } else {
            try {
                val now = System.currentTimeMillis()
                if (now - mLastUnBindServiceTime <= 1000) {
                    return
                }
                mLastUnBindServiceTime = now
                FCWLogUtil.d(TAG, "unBindDataService")
                // Set before unbindService, so the disconnect log reports an intended unbind.
                mCorrectUnbindService = true
                context.unbindService(mServiceConn)
                mBindServiceToInitWidget = false
                mContext = null
                // deathRecipient is cleared here and created again by the next bindDataService,
                // so later connections still link to death.
                deathRecipient = null
                mService = null
            } catch (e: IllegalArgumentException) {
                FCWLogUtil.e(TAG, "unBindDataService error: " + e.message)
            }
        }
    }

    fun reportWidgetClicked(context: Context, status: String, isHealthApp: Boolean) {
        // The health-app host maps to "2" and any other host to "1", the same mapping the other
        // report methods use.
        val widgetFrom = if (isHealthApp) "2" else "1"
        FCWLogUtil.d(TAG, "reportWidgetDataClick, status: $status, widgetFrom: $widgetFrom")
        if (mService != null) {
            try {
                mService!!.reportWidgetDataClick(status, widgetFrom)
            } catch (e: RemoteException) {
                FCWLogUtil.d(TAG, "reportWidgetClicked RemoteException: " + e.message)
            }
        }
    }

    /**
     * context and isChild are only logged or unused. A resource-download exposure is reported at
     * most once per day. If the stored time is non-zero and isSameDay matches it with now in the
     * default time zone, the method returns early. Otherwise now is stored before reporting, so it
     * is saved even when mService is null.
     */
    fun reportWidgetExposed(
        context: Context,
        isAccount: String,
        status: String,
        isHealthApp: Boolean,
        isResourceDownLoad: Boolean,
        isChild: String
    ) {
        val widgetFrom = if (isHealthApp) "2" else "1"
        if (isResourceDownLoad) {
            val nowTime = System.currentTimeMillis()
            val lastTime = PreferenceModel.get("last_first_exposure_time", 0L) as Long
            if (lastTime != 0L && isSameDay(
                    nowTime,
                    lastTime,
                    TimeZone.getDefault()
                )
            ) {
                FCWLogUtil.d(TAG, "reportWidgetDataExposure, nowTime: $nowTime, lastTime: $lastTime")
                return
            }
            PreferenceModel.put("last_first_exposure_time", nowTime)
        }
        FCWLogUtil.d(
            TAG, "reportWidgetDataExposure, status: $status, isResourceDownLoad: "
                    + ", isAccount " + isAccount + ", childCount: " + isChild
                    + ", widgetFrom: " + widgetFrom
        )
        if (mService != null) {
            try {
                mService!!.reportWidgetDataExposure(status, widgetFrom, isResourceDownLoad)
            } catch (e: RemoteException) {
                FCWLogUtil.d(TAG, "reportWidgetExposed: " + e.message)
            }
        }
    }

    fun reportWidgetHorizontalSliding(context: Context, isHealthApp: Boolean) {
        val widgetFrom = if (isHealthApp) "2" else "1"
        FCWLogUtil.d(TAG, "reportWidgetHorizontalSliding, widgetFrom: $widgetFrom")
        if (mService != null) {
            try {
                mService!!.reportWidgetHorizontalSliding(widgetFrom)
            } catch (e: RemoteException) {
                FCWLogUtil.d(TAG, "reportWidgetHorizontalSliding RemoteException: " + e.message)
            }
        }
    }

    fun setWidgetStatus(childCount: Int, currentIndex: Int) {
        try {
            mService?.setWidgetCurrentItem(childCount, currentIndex)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "setWidgetStatus error:" + e.message)
        }
    }

    /**
     * Outside the health app, the result depends only on isDayOrNight: "2" when it returns true,
     * otherwise "3". Inside the health app, status 99 uses the same choice and other statuses map
     * through the per-device table. An unknown device type always gives "4", even for 99. For
     * example, phone with status 3 gives "6", pad with status 3 gives "7", and phone with status
     * 10 gives "4".
     */
    fun getReportStatus(deviceType: String, status: Int, isHealthApp: Boolean): String {
        var statusType = ""
        if (isHealthApp) {
            when (deviceType) {
                "pad" -> {
                    statusType = if (status == 99) {
                        if (isDayOrNight()) {
                            "2"
                        } else {
                            "3"
                        }
                    } else {
                        when (status) {
                            2 -> "5"
                            3 -> "7"
                            4 -> "6"
                            5 -> "8"
                            6, 7 -> "9"
                            8 -> "11"
                            9 -> "10"
                            10 -> "12"
                            else -> "4"
                        }
                    }
                }
                "phone" -> {
                    statusType = if (status == 99) {
                        if (isDayOrNight()) {
                            "2"
                        } else {
                            "3"
                        }
                    } else {
                        when (status) {
                            2 -> "7"
                            3 -> "6"
                            4 -> "8"
                            5, 6 -> "9"
                            else -> "4"
                        }
                    }
                }
                else -> {
                    statusType = "4"
                }
            }
        } else {
            statusType = if (isDayOrNight()) {
                "2"
            } else {
                "3"
            }
        }
        return statusType
    }

    fun getChildDeviceType(): String {
        // Returns an empty string when no value is stored. The cast expects the stored value to be
        // a String.
        return PreferenceModel.get("child_device_type", "") as String
    }

    fun updateDownloadWhenWifiConnected(isDownloadWhenWifi: Boolean) {
        try {
            mService?.updateDownloadWhenWifiConnected(isDownloadWhenWifi)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "updateDownloadWhenWifiConnected error:" + e.message)
        }
    }
}
