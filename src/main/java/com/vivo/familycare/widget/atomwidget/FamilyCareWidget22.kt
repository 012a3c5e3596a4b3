/*
 * Renders this widget's RemoteViews for each id and keeps a count of placed widgets in
 * preferences. Each view is tagged with its widget id and with whether the host is the health app.
 * onReceive first lets the base class run the lifecycle callbacks. It then handles moving page
 * state to new ids, a restart broadcast, and Wi-Fi or connectivity changes that start refreshes,
 * resource checks and push setup. onUpdate resets the stored count from the manager's current ids,
 * onDeleted lowers it by one, and onDisabled sets it to zero, closes push and ends the process.
 */
package com.vivo.familycare.widget.atomwidget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.widget.RemoteViews

import com.evmerel.widget.common.util.detector.DetectorHelper
import com.vivo.common.util.ConstUtils
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.NetworkUtils
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.R
import com.vivo.familycare.widget.manager.AppWidgetDataManager
import com.vivo.familycare.widget.manager.PushManagerImpl
import com.vivo.familycare.widget.service.CheckAnimResourceRunnable
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import com.vivo.familycare.widget.util.AnimResourceUtils
import com.vivo.familycare.widget.util.CommonUtil
import com.vivo.familycare.widget.util.ConnectionUtils
import com.vivo.familycare.widget.util.NetUtils
import com.vivo.familycare.widget.util.ServiceUtils
import com.vivo.familycare.widget.util.StatusUtils

import kotlin.system.exitProcess

import app.client.RefreshTask
import app.client.RequestManager
import io.reactivex.schedulers.Schedulers

/**
 * 22号原子化组件
 */
class FamilyCareWidget22 : AppWidgetProvider() {
    companion object {
        private const val TAG = "FCW.FamilyCareWidget22"
        /**
         * Set to the current time after each widget update.
         */
        private var latsNetwork = 0L
        /**
         * Shared by every instance; updateAppWidget replaces it for each id, so after the onUpdate
         * loop it holds the views of the last id.
         */
        private var remoteViews: RemoteViews? = null
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        // For the standard widget actions the base class calls onUpdate, onEnabled, onDeleted or
        // onDisabled, so the branches below run on top of those callbacks.
        super.onReceive(context, intent)
        val app = CommonOperation.applicationContextOnProvider
        // Only when no provider context is stored is the receiver's context saved; the !! throws
        // if that context is null too.
        if (app == null) {
            CommonOperation.applicationContext = context!!
        }
        when (intent?.action) {
            AppWidgetManager.ACTION_APPWIDGET_UPDATE -> {
                val bundle = intent.extras
                //变化类型为3时，把旧组件id的页面状态迁移到新组件id
                if (bundle != null && bundle.containsKey("widget_change_type")
                    && bundle.getInt("widget_change_type") == 3) {
                    // Maps each old widget id to its new id.
                    val map = bundle.getSerializable("widget_id") as HashMap<Int, Int>

                    for ((oldWidget, newWidgetId) in map){
                        FCWLogUtil.d(TAG, "oldWidget: " + oldWidget + ", newWidgetId: " + newWidgetId + "  item:" + AppWidgetDataManager.getWidgetStatus(oldWidget))
                        // Each move runs 500 ms later on the main handler and reads the old status
                        // only then. For example, {5→9} sets page 9 to id 5's status and then
                        // removes id 5's entry; the read must come before the removal.
                        CommonOperation.mMainHandler.postDelayed({
                            AppWidgetDataManager.setViewpagerCurrentItem(newWidgetId, AppWidgetDataManager.getWidgetStatus(oldWidget))
                            AppWidgetDataManager.removeWidgetStatus(oldWidget)
                        }, 500)
                    }
                }
            }
            "com.vivo.familycare.widget.restart" -> {
                FCWLogUtil.d(TAG, "receive boardCast FAMILYCARE_WIDGET_RESTART widgetId")
                // Re-runs onUpdate for every id of ConstUtils.COMPONENT_NAME.
                onUpdate(context, AppWidgetManager.getInstance(context),
                        AppWidgetManager.getInstance(context)
                            .getAppWidgetIds(ConstUtils.COMPONENT_NAME))
            }
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // A missing extra defaults to DISABLED, so it is treated as Wi-Fi being switched
                // off.
                val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED)
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    FCWLogUtil.d(TAG, "WiFi switch closed")
                    // A refresh starts only while the resource download status is 0.
                    if (StatusUtils.getResourceDownloadStatus() == 0) {
                        RequestManager.getInstance(CommonOperation.applicationContext).refresh()
                    }
                }
            }
            WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                // With no NetworkInfo extra, neither the disconnected nor the connected branch
                // runs.
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
                if (networkInfo?.state == NetworkInfo.State.DISCONNECTED) {
                    FCWLogUtil.d(TAG, "WiFi disconnected")
                    if (StatusUtils.getResourceDownloadStatus() == 0) {
                        RequestManager.getInstance(CommonOperation.applicationContext).refresh()
                    }
                } else if (networkInfo?.state == NetworkInfo.State.CONNECTED) {
                    val requestManager = RequestManager.getInstance(CommonOperation.applicationContext)
                    // The refresh task runs on the io scheduler, and its result is not observed.
                    requestManager.subscribeTask(RefreshTask(requestManager)).subscribeOn(Schedulers.io()).subscribe()
                    /**
                     * 如果下载队列为空，并且设置了wifi连接时下载资源，则检查动画资源
                     */
                    val downloadWhenConnectWiFi = PreferenceModel.get("download_resource_when_connect_wifi", false) as Boolean

                    FCWLogUtil.d(TAG, "WiFi connected: downloadQueue is " +
                            "empty: ${AnimResourceUtils.isDownLoadQueueEmpty()}, downloadWhenConnectWiFi: $downloadWhenConnectWiFi")
                    if (AnimResourceUtils.isDownLoadQueueEmpty() && downloadWhenConnectWiFi) {
                        // Each connect event that passes this check starts a new plain thread.
                        Thread(CheckAnimResourceRunnable()).start()
                    }
                }
            }
            ConnectivityManager.CONNECTIVITY_ACTION -> {
                // A null context gives no manager and no network info, so the role check below is
                // skipped.
                val manager = if (context != null) context.getSystemService(Context.CONNECTIVITY_SERVICE) else null
                val networkInfo = (manager as? ConnectivityManager)?.activeNetworkInfo
                // Only Wi-Fi or mobile networks count here; other active types skip the service
                // notice.
                if (networkInfo != null && (networkInfo.type == ConnectivityManager.TYPE_WIFI || networkInfo.type == ConnectivityManager.TYPE_MOBILE)) {
                    FCWLogUtil.d(TAG, "NetWork is Connected")
                    // Any role other than guardian or parent, including the empty default, does
                    // nothing.
                    when (PreferenceModel.get("account_role", "") as String) {
                        "guardian", "parent" -> FcWidgetViewServiceModel.getInstance().networkIsConnected()
                    }
                }

                // This runs apart from the type check above, so push init happens on any connected
                // network.
                var connectNet = NetworkUtils.isNetworkConnected(context!!)
                FCWLogUtil.d(TAG, "onReceive connectNet: $connectNet")
                if (connectNet) {
                    NetUtils.pushManagerInit()
                }
            }
        }
    }

    /**
     * 在 Widget 进入 Enable 的状态时回调().
     * @param context The Context in which the receiver is running.
     */
    override fun onEnabled(context: Context) {
        FCWLogUtil.d(TAG, "onEnabled: $this")
        // The disabled flag is cleared before push is opened.
        ServiceUtils.setWidgetDisable(false)
        //开启PUSH
        PushManagerImpl.openPush(context)
    }

    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray) {
        // Memory is reported on every onUpdate call, before any views are built.
        getMemoryInfoInWidgetProcess()
        for (id in appWidgetIds) {
            FCWLogUtil.d(TAG, "onUpdate id: " + id)
            // With a null context or manager no view is updated, but the count below is still stored.
            if (context != null && appWidgetManager != null) {
                updateAppWidget(context, appWidgetManager, id)
            }
        }
        // onUpdate also runs for periodic updates and restarts, so the count stored is the number
        // of this provider's widgets placed now.
        val oldWidgetCount = PreferenceModel.get("widget_count_in_desk", 0) as Int
        // The ids come from the manager, not from appWidgetIds: with 3 widgets placed and an
        // update for one id, 3 is stored.
        val currentWidgetCount = AppWidgetManager.getInstance(CommonOperation.applicationContext)
            .getAppWidgetIds(ConstUtils.COMPONENT_NAME).size
        PreferenceModel.put("widget_count_in_desk", currentWidgetCount)
        // Called after the new count is saved.
        AppWidgetDataManager.updateWidgetCount()

        FCWLogUtil.d(
            TAG, "onUpdate: " + this +
            ", oldWidgetCount: " + oldWidgetCount +
            ", currentWidgetCount: " + currentWidgetCount
        )
    }

    /**
     * 每删除一个 Widget 的时候回调
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        // This runs before the stored count is lowered below.
        AppWidgetDataManager.updateWidgetCount()
        super.onDeleted(context, appWidgetIds)
        val oldWidgetCount = PreferenceModel.get("widget_count_in_desk", 0) as Int
        var currentWidgetCount = oldWidgetCount
        // The count drops by one per callback, however many ids the array holds. With 3 stored and
        // two ids deleted, 2 is stored. A stored 0 stays 0, while the log then shows -1.
        if (currentWidgetCount > 0) {
            PreferenceModel.put("widget_count_in_desk", currentWidgetCount - 1)
        }
        currentWidgetCount--
        FCWLogUtil.d(TAG, "onDeleted: " + this + ", oldWidgetCount: " + oldWidgetCount + ", currentWidgetCount: " + currentWidgetCount +"  appWidgetIds:"+appWidgetIds)
    }
    /**
     * 当 Widget 从桌面上完全移除的时候这个方法会被调用(当删除最后一个时触发)
     * @param context The Context in which the receiver is running.
     */
    override fun onDisabled(context: Context) {
        // The flag is set, push is closed, the count is cleared and the observer is unregistered,
        // all before exitProcess(0). Nothing after that call runs, and static state such as
        // remoteViews is lost with the process.
        ServiceUtils.setWidgetDisable(true)
        //关闭PUSH
        PushManagerImpl.closePush(context)
        FCWLogUtil.d(TAG, "onDisabled: $this")
        PreferenceModel.put("widget_count_in_desk", 0)
        ConnectionUtils.unregisterObserver()
        //杀死进程
        exitProcess(0)
    }

    /**
     * 上报widget进程内存情况
     */
    private fun getMemoryInfoInWidgetProcess() {
        // Reported under a fixed package name, with null as the third argument.
        DetectorHelper.notifyMemoryToDetector(CommonOperation.applicationContext, "com.vivo.familycare.widget", null)
    }

    @SuppressLint("RemoteViewLayout")
    private fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        // A missing option gives null, so isInHealthApp is false.
        val runInPackageName = options.getString("runInPackageName")
        val isInHealthApp = runInPackageName == "com.vivo.health"
        FCWLogUtil.d(TAG, "updateAppWidget, isInHealthApp: $isInHealthApp  ${CommonUtil.getProcessName(context)}")
        remoteViews = RemoteViews(context.packageName, R.layout.familycare_widget_22)
        // Each setInt or setBoolean asks the host to call the named method on that view. Both the
        // view pager and the root layout get the id and the health-app flag.
        remoteViews?.setInt(R.id.viewPage_id, "setWidgetId", appWidgetId)
        remoteViews?.setInt(R.id.root_layout, "setWidgetId", appWidgetId)
        remoteViews?.setBoolean(R.id.viewPage_id, "setIsProcessInHealthApp", isInHealthApp)
        remoteViews?.setBoolean(R.id.root_layout, "setIsProcessInHealthApp", isInHealthApp)

        // Sends a full new set of views for this id, replacing the ones it had.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        // Recorded after each update is sent.
        latsNetwork = System.currentTimeMillis()
    }
}
