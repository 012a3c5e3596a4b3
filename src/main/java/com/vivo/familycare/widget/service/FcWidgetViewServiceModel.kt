/*
 * Coordinates the widget's account access flow and forwards download and animation UI updates to
 * AppWidgetDataManager. One shared instance registers itself with ResponseHandler in init and
 * implements AccountManager.AccountListener; the requestAccess callback, a permission change or a
 * sign-in each lead to requestDeviceAccess. That flow first fetches the account role and stores
 * the role and children flag in PreferenceModel. It then binds the parent device and stores the
 * access account and open ID before reloading all child info. Errors along the chain are logged,
 * and only one bind error code triggers a further role fetch.
 */
package com.vivo.familycare.widget.service

import android.app.Application
import android.text.TextUtils
import com.vivo.common.bean.AccountRole
import com.vivo.common.dataReport.DataCollectCenter
import com.vivo.common.net.request.CommonRequester
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.net.response.ResponseHandler
import com.vivo.common.net.response.SpecialErrorListener
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.bean.AccessAccount
import com.vivo.familycare.widget.bean.PendingAnimationBean
import com.vivo.familycare.widget.bean.ProgressBean
import com.vivo.familycare.widget.bean.ShowDownloadBean
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.manager.AppWidgetDataManager
import com.vivo.familycare.widget.manager.PushIdManager
import com.vivo.familycare.widget.manager.PushManagerImpl
import com.vivo.familycare.widget.request.AccountBindRequester
import com.vivo.familycare.widget.util.GsonUtils

class FcWidgetViewServiceModel : SpecialErrorListener, AccountManager.AccountListener {

    companion object {
        private const val TAG = "FCW.FcWidgetViewServiceModel"

        @Volatile
        private var instance: FcWidgetViewServiceModel? = null

        // Double-checked lazy singleton
        fun getInstance(): FcWidgetViewServiceModel =
            instance ?: synchronized(this) {
                instance ?: FcWidgetViewServiceModel().also { instance = it }
            }
    }

    /**
     * Registers this instance so ResponseHandler can call requestAccess and the dialog callbacks
     * below.
     */
    fun init() {
        FCWLogUtil.d(TAG, "init")
        ResponseHandler.registerSpecialErrorListener(this)
    }

    fun foldScreenChanged(isFolded: Boolean) {
        AppWidgetDataManager.getAllChildInfo()
    }

    fun getAllChildInfo() {
        AppWidgetDataManager.getAllChildInfo()
    }

    override fun requestAccess() {
        FCWLogUtil.d(TAG, "requestAccess by SpecialErrorListener")
        // A non-null mPushChannel selects "getui" and a null one selects "vpush"; the same choice
        // is repeated in requestAccessByAuthorityChanged and onLoginChange.
        val pushChannel = if (PushIdManager.INSTANCE.mPushChannel != null) {
            "getui"
        } else {
            "vpush"
        }
        // extraReason is null here; the authority-change path passes 2 instead.
        requestDeviceAccess(PushIdManager.INSTANCE.pushId, false, pushChannel, null)
    }

    fun requestAccessByAuthorityChanged() {
        FCWLogUtil.d(TAG, "requestAccess by AuthorityChanged")
        // The try covers the child-info refresh, the push setup and the DataCollectCenter init,
        // including the Application cast; any Exception is logged and the access request below
        // still runs.
        try {
            AppWidgetDataManager.getAllChildInfo()
            PushManagerImpl.init(CommonOperation.applicationContext)
            DataCollectCenter.selfInit(CommonOperation.applicationContext as Application)
        } catch (e: Exception) {
            FCWLogUtil.i(
                TAG, "requestAccessByAuthorityChanged, init push and vCode error: $e"
            )
        }
        val pushChannel = if (PushIdManager.INSTANCE.mPushChannel != null) {
            "getui"
        } else {
            "vpush"
        }
        requestDeviceAccess(PushIdManager.INSTANCE.pushId, false, pushChannel, 2)
    }

    /**
     * Told by AccountManager of every account change: a sign-in (or account switch) asks for
     * access, role and child list under the new account; a sign-out shows the bind tip.
     */
    override fun onLoginChange(isLogin: Boolean, loginReason: Int) {
        FCWLogUtil.d(TAG, "onLoginChange isLogin: $isLogin, loginReason: $loginReason")
        if (isLogin) {
            // On sign-in the account open ID, not the push ID, is passed as pushId, so the request
            // goes ahead only when accountOpenid is non-empty.
            requestDeviceAccess(AccountManager.accountOpenid, true,
                if (PushIdManager.INSTANCE.mPushChannel != null) "getui" else "vpush", null)
        } else {
            AppWidgetDataManager.getAllChildInfo()
        }
    }

    fun requestDeviceAccess(pushId: String?, isFromLoginChange: Boolean,
                            pushChannel: String, extraReason: Int?) {
        FCWLogUtil.d(
            TAG, "requestDeviceAccess isFromLoginChange: $isFromLoginChange, pushChannel:" +
                    " $pushChannel, extraReason: $extraReason"
        )
        // A null or empty pushId ends the flow with no request and no callback.
        if (!TextUtils.isEmpty(pushId)) {
            CommonRequester.getAccountRole(object : BaseResponse {
                override fun onResponse(result: Any) {
                    val accountRole = GsonUtils.fromObject(result, AccountRole::class.java)
                    FCWLogUtil.d(TAG, "getAccountRole success: $accountRole")
                    // If the result cannot be parsed into AccountRole, nothing is stored and
                    // binding is skipped.
                    if (accountRole != null) {
                        PreferenceModel.put("account_role",
                            accountRole.role)
                        PreferenceModel.put("has_children",
                            accountRole.hasChildren)
                        // Binding starts only after the role is saved, so later reads of
                        // account_role and has_children see the new values.
                        requestParentDeviceAccess(pushId, isFromLoginChange, pushChannel,
                            extraReason)
                    }
                }

                override fun onError(code: Int, msg: String?) {
                    FCWLogUtil.e(TAG, "getAccountRole onError: $code")
                }
            })
        }
    }

    private fun requestParentDeviceAccess(
        pushId: String?,
        isFromLoginChange: Boolean,
        pushChannel: String,
        extraReason: Int?
    ) {
        // pushId reaches this point only through the non-empty check in requestDeviceAccess, so
        // the !! assertion holds on that path.
        AccountBindRequester.bindParentDevice(pushId!!, pushChannel, object : BaseResponse {
            override fun onResponse(result: Any) {
                FCWLogUtil.d(TAG, "requestParentDeviceAccess success")
                val accessAccount =
                    GsonUtils.fromObject(result, AccessAccount::class.java)
                // An empty or missing account leaves any previously stored access_account
                // unchanged, while account_open_id below is written on every success.
                if (!accessAccount?.account.isNullOrEmpty()) {
                    PreferenceModel.put("access_account", accessAccount?.account)
                }
                PreferenceModel.put("account_open_id", AccountManager.accountOpenid)
                AppWidgetDataManager.getAllChildInfo()
            }

            override fun onError(code: Int, msg: String?) {
                FCWLogUtil.e(TAG, "requestParentDeviceAccess failure: $code")
                // Only this error code leads to a fresh role fetch through AppWidgetDataManager;
                // every other code is only logged.
                if (code == 1000003018) {
                    AppWidgetDataManager.getAccountRoleFromNet()
                }
            }
        })
    }

    override fun displayOtherDeviceHasLoginDialog() {
    }

    override fun displayChildHasLoginDialog() {
    }

    override fun displayChildClearDataDialog() {
    }

    fun showDownLoadShader(
        url: String?,
        md5: String?,
        gender: String,
        age: Int,
        deviceType: String,
        status: Int,
        measurement: String
    ) {
        FCWLogUtil.d(TAG, "sendBroadCast: showDownLoadShader")
        val bean = ShowDownloadBean(url, md5, gender, age, deviceType, status, 0, measurement)
        AppWidgetDataManager.showDownloader(bean)
    }

    fun showDownLoadShader() {
        FCWLogUtil.d(TAG, "sendBroadCast: showDownLoadShader with no params")
        // Differs from the detailed overload by passing empty strings, a null age and status, and
        // 1 instead of 0 as the seventh argument.
        val bean = ShowDownloadBean("", "", "", null, "", null, 1, "")
        AppWidgetDataManager.showDownloader(bean)
    }

    fun hideDownLoadShader() {
        AppWidgetDataManager.hideDownload()
    }

    fun sendDownLoadProgressToView(progress: Int) {
        // The single-argument form passes 0 as total.
        val bean = ProgressBean(progress, 0)
        AppWidgetDataManager.updateDownloadProgress(bean)
    }

    fun sendDownLoadProgressToView(progress: Int, total: Int) {
        val bean = ProgressBean(progress, total)
        AppWidgetDataManager.updateDownloadProgress(bean)
    }

    fun networkIsConnected() {
        FCWLogUtil.d(TAG, "sendBroadCast: networkIsConnected")
        AppWidgetDataManager.getAllChildInfo()
    }

    fun doPendingAnim(status: Int, deviceType: String) {
        AppWidgetDataManager.doPendingAnimation(PendingAnimationBean(status, deviceType))
    }
}
