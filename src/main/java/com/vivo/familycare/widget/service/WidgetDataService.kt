/*
 * Exposes the widget's remote operations as an AIDL binder, and onBind returns the same binder for
 * every client. Each call logs or forwards to a manager, a utility, the preference store or the
 * data collector. The resource check moves onto a new thread; the other calls run on whatever
 * thread delivers the binder call. Companion helpers turn booleans into the "2"/"1" strings the
 * reports take.
 */
package com.vivo.familycare.widget.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.NetworkUtils
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.IFamilyWidgetAidlInterface
import com.vivo.familycare.widget.dataReport.version.DataCollector
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.manager.AppWidgetDataManager
import com.vivo.familycare.widget.report.reportHorizontalSliding
import com.vivo.familycare.widget.report.reportResourceDownloadDialogClick
import com.vivo.familycare.widget.report.reportResourceDownloadDialogExposure
import com.vivo.familycare.widget.report.reportWidgetClicked
import com.vivo.familycare.widget.report.reportWidgetExposed
import com.vivo.familycare.widget.util.AnimResourceUtils

/**
 * The service that the widget's views bind through util.ServiceUtils. The views run in the launcher's process;
 * each binder call runs the app's own code here.
 */
class WidgetDataService : Service() {

    object AnimResourceChecker {
        /**
         * Checks the animation resources; run on its own thread by CheckAnimResourceRunnable.
         */
        @JvmStatic
        fun checkAnimResource() {
            AnimResourceUtils.checkAnimResource(CommonOperation.applicationContext)
        }
    }

    /**
     * One stub serves all binds and keeps no state of its own, so every call reads current values
     * from the managers and preferences.
     */
    private val binder = object : IFamilyWidgetAidlInterface.Stub() {
        override fun widgetOnActive() {
            FCWLogUtil.d(TAG, "widgetOnActive")
            FcWidgetViewServiceModel.getInstance().getAllChildInfo()
        }

        override fun networkConnected(): Boolean = NetworkUtils.isNetworkConnected(applicationContext)

        override fun isWifiConnected(): Boolean = NetworkUtils.isWifiConnected

        override fun checkAnimResource() {
            // Each request starts a fresh thread, so the binder call returns at once. Repeated
            // calls start separate threads that can overlap.
            Thread(CheckAnimResourceRunnable()).start()
        }

        override fun getSpecificResourceInfo(deviceType: String, status: Int, gender: String, downLoadStatus: Int, measurement: String) {
            // The single status is wrapped in a list because getResourceInfo takes a list of
            // statuses.
            AnimResourceUtils.getResourceInfo(applicationContext, deviceType, mutableListOf(status), gender, downLoadStatus, measurement)
        }

        override fun downLoadResource(url: String, fileName: String, savePath: String, gender: String, index: Int, deviceType: String, measurement: String) {
            AnimResourceUtils.downLoadResource(applicationContext, url, fileName, savePath, gender, index, deviceType, measurement)
        }

        override fun reportResourceDownloadDialogExposure(isHealthApp: Boolean) {
            // network() is read when the call arrives, so the report carries the connection type
            // at that moment.
            DataCollector.INSTANCE.reportResourceDownloadDialogExposure(network(), source(isHealthApp))
        }

        override fun reportResourceDownloadDialogClick(clickButton: String, isHealthApp: Boolean) {
            DataCollector.INSTANCE.reportResourceDownloadDialogClick(clickButton, network(), source(isHealthApp))
        }

        override fun reportWidgetDataClick(status: String, widgetFrom: String) {
            DataCollector.INSTANCE.reportWidgetClicked(status, widgetFrom)
        }

        override fun reportWidgetDataExposure(status: String, widgetFrom: String, isResourceDownLoad: Boolean) {
            // Booleans become "2" or "1", and the child count is sent as a decimal string; for
            // example, 3 children gives "3".
            DataCollector.INSTANCE.reportWidgetExposed(
                status, flag(isResourceDownLoad), flag(AccountManager.isLogin),
                AppWidgetDataManager.childCount.toString(), widgetFrom
            )
        }

        override fun reportWidgetHorizontalSliding(widgetFrom: String) {
            DataCollector.INSTANCE.reportHorizontalSliding(widgetFrom)
        }

        override fun setWidgetCurrentItem(appWidgetId: Int, currentItem: Int) {
            // Records which item the given widget instance shows, keyed by its appWidgetId.
            AppWidgetDataManager.putWidgetStatus(appWidgetId, currentItem)
        }

        override fun updateDownloadWhenWifiConnected(isDownloadWhenWifi: Boolean) {
            // Persists the choice under a fixed preference key, so it outlives this service.
            PreferenceModel.put("download_resource_when_connect_wifi", isDownloadWhenWifi)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        // The extra defaults to false when absent; a null intent logs "null".
        FCWLogUtil.d(TAG, "onBind isWidgetInHealthApp: " + intent?.getBooleanExtra("isWidgetInHealthApp", false))
        // The same binder is returned whatever the intent's extra says.
        return binder
    }

    private companion object {
        const val TAG = "FCW.WidgetDataService"

        // "2" and "1" as the reports use them elsewhere: Wi-Fi or not, health app or launcher, yes or no.
        fun network() = if (NetworkUtils.isWifiConnected) "2" else "1"

        fun source(isHealthApp: Boolean) = if (isHealthApp) "2" else "1"

        fun flag(value: Boolean) = if (value) "2" else "1"
    }
}
