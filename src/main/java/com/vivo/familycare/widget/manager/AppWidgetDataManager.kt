/*
 * Pushes widget state into every placed instance of one widget provider. Each method builds a
 * RemoteViews on the same layout, queues a call to a named method on the root layout or the view
 * pager, and hands it to AppWidgetManager; object payloads go as JSON strings through GsonUtils.
 * getAllChildInfo is the usual entry: logged out shows the bind prompt, otherwise it either asks
 * the server for the account role or loads the children list. The list reply drives
 * doActionByCurrentChildInfo. needVerifyRole, childCount and the per-widget status map are shared
 * state held in this singleton.
 */
package com.vivo.familycare.widget.manager

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.widget.RemoteViews
import com.vivo.common.bean.AccountRole
import com.vivo.common.bean.ChildListInfo
import com.vivo.common.net.request.CommonRequester
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.ConstUtils
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.ResourceIds
import com.vivo.familycare.widget.bean.PendingAnimationBean
import com.vivo.familycare.widget.bean.ProgressBean
import com.vivo.familycare.widget.bean.ShowDownloadBean
import com.vivo.familycare.widget.util.GsonUtils
import java.util.HashMap

object AppWidgetDataManager {

    private const val TAG = "FCW.AppWidgetDataManager"

    /**
     * Set true when the server reports the role "child" and false for any other role; while true,
     * getAllChildInfo asks for the role again instead of loading children.
     */
    var needVerifyRole = false

    /**
     * Status values keyed by appWidgetId, held only in this object's memory, so they are gone when
     * the process restarts.
     */
    private val widgetCurrentData = HashMap<Int, Int>()


    fun putWidgetStatus(appWidgetId: Int, currentStatus: Int){
        widgetCurrentData[appWidgetId] = currentStatus
    }

    fun removeWidgetStatus(appWidgetId: Int){
        widgetCurrentData.remove(appWidgetId)
    }

    fun getWidgetStatus(appWidgetId: Int) : Int{
        // An id that was never stored, or was removed, reads as 0.
        return widgetCurrentData[appWidgetId] ?: 0
    }

    @SuppressLint("RemoteViewLayout")
    fun updateDownloadProgress(progressBean: ProgressBean) {
        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )
        // The root view's "updateProgress" method receives the bean as a JSON string, so that view
        // class must offer a method of that name taking a String.
        rv.setString(ResourceIds.id.root_layout,"updateProgress",GsonUtils.toJson(progressBean))

        // Every instance of the provider gets the same update; with no widgets placed the id array
        // is empty and nothing is updated.
        val allAppWidgetIds =
            AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                ConstUtils.COMPONENT_NAME
            )
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)
    }

    /**
     * Size of the last children list parsed by doActionByCurrentChildInfo; only this object can
     * write it.
     */
    var childCount = 0
        private set


    @SuppressLint("RemoteViewLayout")
    fun updateWidgetCount(){
        val ids: IntArray = AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
            ConstUtils.COMPONENT_NAME
        )
        FCWLogUtil.e(TAG, "updateWidgetCount ${ids.size}")
        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )

        // Each widget is told how many widgets are placed, e.g. three instances each receive
        // setTotalWidgetCount(3).
        rv.setInt(ResourceIds.id.root_layout, "setTotalWidgetCount",ids.size)
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(ids, rv)
    }

    @SuppressLint("RemoteViewLayout")
    fun hideDownload() {
        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )
        // Passes true to the root view's "hidDownloader" method on every instance.
        rv.setBoolean(ResourceIds.id.root_layout,"hidDownloader",true)


        val allAppWidgetIds =
            AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                ConstUtils.COMPONENT_NAME
            )
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)
    }

    @SuppressLint("RemoteViewLayout")
    fun showDownloader(downloadInfo: ShowDownloadBean) {
        FCWLogUtil.d(TAG, "showDownloader")
        // Serialization or widget-service errors are logged and swallowed, so the caller carries
        // on.
        try {
            val rv = RemoteViews(
                CommonOperation.applicationContext.packageName,
                ResourceIds.layout.familycare_widget_22
            )

            rv.setString(ResourceIds.id.root_layout,"showDownloader",GsonUtils.toJson(downloadInfo))


            val allAppWidgetIds =
                AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                    ConstUtils.COMPONENT_NAME
                )
            AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, e.message.toString())
        }

    }

    @SuppressLint("RemoteViewLayout")
    fun showBindChildView(noChild : Boolean, hasChild: Boolean = false) {
        FCWLogUtil.d(TAG, "showBindChildView $noChild")
        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )
        // The same flag goes to the root layout and to the view pager, so both switch between the
        // bind prompt and the normal content together.
        rv.setBoolean(ResourceIds.id.root_layout,"showBindChildView",noChild)
        rv.setBoolean(ResourceIds.id.viewPage_id,"showBindTipLayout",noChild)
        val allAppWidgetIds =
            AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                ConstUtils.COMPONENT_NAME
            )
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)

    }

    @SuppressLint("RemoteViewLayout")
    fun setViewpagerCurrentItem(appWidgetId : Int, currentItem: Int) {
        // 0 is taken as nothing to change and returns without an update, so the pager is never
        // moved to item 0 through this method.
        if(currentItem == 0) {
            return
        }

        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )
        rv.setInt(ResourceIds.id.viewPage_id,"setShowItem",currentItem)
        // Only the given widget id is updated here, unlike the other methods, which update all
        // instances.
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(appWidgetId, rv)
    }

    @SuppressLint("RemoteViewLayout")
    fun doActionByCurrentChildInfo(responseBean: Any) {
        FCWLogUtil.d(TAG, "doActionByCurrentChildInfo responseBean:$responseBean ")
        val listInfo = GsonUtils.fromObject(responseBean, Array<ChildListInfo>::class.java) as Array<ChildListInfo>
        // childCount is set before any view update, including 0 for an empty list.
        childCount = listInfo.size
        if (listInfo.isEmpty()){
            // An empty list shows the bind prompt in place of the pager content.
            showBindChildView(true)
        }else {
            FCWLogUtil.d(TAG, "doActionByCurrentChildInfo list is not null")
            showBindChildView(false, true)
            val rv = RemoteViews(
                CommonOperation.applicationContext.packageName,
                ResourceIds.layout.familycare_widget_22
            )
            // The list is reversed before serializing, e.g. a server order [A, B, C] reaches the
            // pager as [C, B, A].
            rv.setString(ResourceIds.id.viewPage_id,"updateViewPager",GsonUtils.toJson(listInfo.reversed()))
            val allAppWidgetIds =
                AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                    ConstUtils.COMPONENT_NAME
                )
            AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)
            FCWLogUtil.d(TAG, "doActionByCurrentChildInfo hasRefresh")
        }
    }

    @SuppressLint("RemoteViewLayout")
    fun setRoleToView(role: String) {
        FCWLogUtil.d(TAG, "setRoleToView info $role")
        try {
            val rv = RemoteViews(
                CommonOperation.applicationContext.packageName,
                ResourceIds.layout.familycare_widget_22
            )
            // The role is passed as the raw string, not as JSON.
            rv.setString(ResourceIds.id.root_layout,"updateRoleInfo",role)
            val allAppWidgetIds =
                AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                    ConstUtils.COMPONENT_NAME
                )
            AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)
        }catch (e: Exception){
            FCWLogUtil.i(TAG, "setRoleToView error :$e")
        }

    }

    @SuppressLint("RemoteViewLayout")
    fun doActionByChildAccountLogin(currentStatus: Boolean) {
        FCWLogUtil.d(TAG, "doActionByChildAccountLogin widget:  currentStatus")
        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )
        // The caller's flag is forwarded to the pager's "clearViewPager" method; the child-role
        // path passes true.
        rv.setBoolean(ResourceIds.id.viewPage_id, "clearViewPager", currentStatus)

        val allAppWidgetIds =
            AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                ConstUtils.COMPONENT_NAME
            )
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)
        FCWLogUtil.d(TAG, "doActionByChildAccountLogin hasRefresh")
    }

    fun getAllChildInfo() {
        // The cached role is only logged here; the branch below depends only on login state and
        // needVerifyRole.
        val roleInfo = PreferenceModel.get("account_role", "") as String
        FCWLogUtil.d(TAG, "get all child info for view pager ${AccountManager.isLogin} " +
                " " + roleInfo + "  $needVerifyRole")

        // A logged-out account shows the bind prompt and makes no network request.
        if (!AccountManager.isLogin) {
            showBindChildView(true)
        }else{
            if (needVerifyRole) {
                getAccountRoleFromNet()
            } else {
                getAllChildInfoForViewPager()
            }

        }
    }

    fun getAccountRoleFromNet() {
        FCWLogUtil.d(TAG, "getAccountRoleFromNet for role is null")
        // The result arrives through the callback, so this method returns before any widget
        // changes.
        CommonRequester.getAccountRole(object : BaseResponse {
            override fun onResponse(response: Any?) {
                val accountRole =
                    GsonUtils.fromObject(response, AccountRole::class.java)
                FCWLogUtil.d(TAG, "getAccountRole success: $accountRole")
                // A null parse does nothing, and onError only logs, so in both cases the widget
                // keeps its previous view.
                if (accountRole != null){
                    try {
                        // Role and hasChildren are cached before branching, so the next
                        // getAllChildInfo call logs the updated role.
                        PreferenceModel.put("account_role",accountRole.role)
                        PreferenceModel.put("has_children",accountRole.hasChildren)
                        // Any role other than exactly "child" clears the check flag and goes
                        // straight on to load the children list.
                        if (accountRole.role != "child"){
                            needVerifyRole = false
                            getAllChildInfoForViewPager()
                        }else{
                            // For a child account the flag stays set so the next refresh asks for
                            // the role again, and the pager is cleared and told the role instead
                            // of being filled.
                            needVerifyRole = true
                            doActionByChildAccountLogin(true)
                            setRoleToView("child")
                        }
                    } catch (e: Exception) {
                        FCWLogUtil.i(TAG, "PreferenceModel get exception $e")
                    }
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                FCWLogUtil.e(TAG, "getAccountRole onError: $errorCode")

            }
        })


    }

    fun getAllChildInfoForViewPager() {
        FCWLogUtil.d(TAG, "get all child info")
        CommonRequester.getAllChildInfo(object : BaseResponse {
            override fun onResponse(response: Any?) {
                // The reply object goes straight to doActionByCurrentChildInfo, which converts it
                // to an array of ChildListInfo.
                doActionByCurrentChildInfo(response!!)
                FCWLogUtil.d(TAG, "getAllChildInfo: $response")
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                FCWLogUtil.d(TAG, "get all child info error $errorMessage : $errorCode")
            }
        })

    }

    @SuppressLint("RemoteViewLayout")
    fun doPendingAnimation(doPendingAnimationBean : PendingAnimationBean){
        FCWLogUtil.d(TAG, "doActionByChildAccountLogin widget:  currentStatus ")
        val rv = RemoteViews(
            CommonOperation.applicationContext.packageName,
            ResourceIds.layout.familycare_widget_22
        )
        // The animation bean reaches the pager's "doPendingAnimation" method as JSON on all
        // instances.
        rv.setString(ResourceIds.id.viewPage_id,"doPendingAnimation",GsonUtils.toJson(doPendingAnimationBean))
        val allAppWidgetIds =
            AppWidgetManager.getInstance(CommonOperation.applicationContext).getAppWidgetIds(
                ConstUtils.COMPONENT_NAME
            )
        AppWidgetManager.getInstance(CommonOperation.applicationContext).updateAppWidget(allAppWidgetIds, rv)

    }

}
