/*
 * Caches the signed-in account's login state, IDs, token, phone number and user names from
 * BBKAccountManager, and tells registered AccountListener objects when login changes.
 * initAccountData must run first: it fills the cache, registers the update callback and the widget
 * service model as a listener, and posts an openId check and device-access request to the main
 * thread. Later account updates go through handleAccountsUpdate, which either refreshes the cache
 * on a worker thread and notifies listeners on the main thread, or takes the sign-out path.
 */
package com.vivo.familycare.widget.manager

import android.accounts.Account
import android.os.Handler
import android.os.Looper
import com.evmerel.account.base.BBKAccountManager
import com.evmerel.account.base.OnBBKAccountsUpdateListener
import com.vivo.common.bean.AccountRole
import com.vivo.common.net.request.CommonRequester
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import com.vivo.familycare.widget.util.GsonUtils
import kotlin.concurrent.thread

/**
 * 账号管理类，获取和处理账号相关信息
 */
object AccountManager {
    private const val TAG = "FCW.AccountManager"
    /**
     * Login state as last read from BBKAccountManager; handExitAccountEvent compares it with the
     * live state to detect a change from signed in to signed out.
     */
    private var mLastLoginState = false
    private var mLoginReason = 0
    private var mUuid = ""
    private var mOpenId = ""
    private var mAccountVToken = ""
    private var mPhoneNum = ""
    // 带掩码用户名
    private var mUserNameWithMask = ""
    // 不带掩码用户名
    private var mUserNameWithOutMask = ""
    private val mBbkAccountManager: BBKAccountManager = BBKAccountManager.getInstance()
    /**
     * Listeners in registration order, kept free of duplicates by registerAccountListener.
     */
    private val mAccountListeners: ArrayList<AccountListener?> = ArrayList()
    /**
     * Once registered, forwards every account-list change from BBKAccountManager to
     * handleAccountsUpdate.
     */
    private var mOnBBKAccountsUpdateListener: OnBBKAccountsUpdateListener =
        OnBBKAccountsUpdateListener { accounts -> handleAccountsUpdate(accounts) }
    private var role: String = "normal"

    /**
     * Must run before other methods read the cached fields; isReconnectChannel is only forwarded
     * to requestDeviceAccess.
     */
    fun initAccountData(isReconnectChannel: Boolean) {
        FCWLogUtil.d(TAG, "initAccountData")
        BBKAccountManager.setSecuritySDKEnable(false)
        mLastLoginState = mBbkAccountManager.isLogin()
        mUuid = mBbkAccountManager.uuid
        mOpenId = mBbkAccountManager.openid
        mAccountVToken = mBbkAccountManager.getvivoToken() // 获取账号登陆token
        mPhoneNum = mBbkAccountManager.phonenum
        mUserNameWithMask =
            mBbkAccountManager.getUserName(true)
        mUserNameWithOutMask =
            mBbkAccountManager.getUserName(false)
        FCWLogUtil.d(TAG, "initAccountData loginState = $mLastLoginState")
        // The openId check and device-access request run on the main thread after this method
        // returns, so they see the cache filled above.
        Handler(Looper.getMainLooper()).post { // 上报账户openId
            if (getAccountLoginState() == true) {
                val lastAccountOpenId = PreferenceModel.get(
                    "account_open_id",
                    ""
                ) as String
                val currentAccountOpenId = accountOpenid
                // A stored openId that differs from the current one means a different account is
                // now signed in, so the saved child account is cleared.
                if (lastAccountOpenId != currentAccountOpenId) {
                    FCWLogUtil.d(
                        TAG,
                        "lastAccountOpenId != currentAccountOpenId"
                    )
                    PreferenceModel.put("saved_child_account", "")
                }

                // The push-channel label depends only on whether PushIdManager holds a push
                // channel; the last argument is passed as null.
                FcWidgetViewServiceModel.getInstance().requestDeviceAccess(
                    mOpenId,
                    isReconnectChannel,
                    if (PushIdManager.INSTANCE.mPushChannel != null) "getui" else "vpush",
                    null
                )
            }
        }
        registerBBKAccountsUpdateListener()
        registerAccountListener(FcWidgetViewServiceModel.getInstance())
        // The role is fetched only when the account was signed in at init time.
        if (mLastLoginState == true) {
            getAccountRoleFromNet()
        }
    }

    /**
     * 用户登陆后查询角色
     */
    internal fun getAccountRoleFromNet() {
        FCWLogUtil.d(TAG,"getAccountRoleFromNet")
        CommonRequester.getAccountRole(object : BaseResponse {
            override fun onError(errorCode: Int, errorMsg: String?) {
                FCWLogUtil.e(TAG, "no aidl getAccountRole onError: $errorCode")
            }

            override fun onResponse(data: Any?) {
                // The response is converted to AccountRole; a null result leaves both the
                // preferences and the in-memory role unchanged.
                val role = GsonUtils.fromObject(data, AccountRole::class.java)
                FCWLogUtil.d(
                    TAG,
                    "no aidl getAccountRole success: $role"
                )
                role?.apply {
                    // Preference write failures are logged and swallowed, so the in-memory role
                    // below is still updated.
                    try {
                        PreferenceModel.put(
                            "account_role",
                            this.role
                        )
                        PreferenceModel.put("has_children", hasChildren)
                    } catch (e: Exception) {
                        FCWLogUtil.i(
                            TAG,
                            "PreferenceModel get exception $e"
                        )
                    }
                }
                role?.role?.let { AccountManager.role = it }
            }
        })
    }

    /**
     * 用户登陆时，在子线程刷新账户信息，完成后在主线程通知监听者
     */
    private fun initAccountDataAfterLogin() {
        FCWLogUtil.d(TAG, "initAccountDataAfterLogin: ")
        // Account queries run off the main thread; notifyAccountLoginStatus is posted back to the
        // main thread only after every field is refreshed.
        thread {
            mLastLoginState = mBbkAccountManager.isLogin()
            mUuid = mBbkAccountManager.uuid
            mOpenId = mBbkAccountManager.openid
            mAccountVToken = mBbkAccountManager.getvivoToken()
            mPhoneNum = mBbkAccountManager.phonenum
            mUserNameWithMask =
                mBbkAccountManager.getUserName(true)
            mUserNameWithOutMask =
                mBbkAccountManager.getUserName(false)
            if (mBbkAccountManager.isLogin()) {
                getAccountRoleFromNet()
            }
            Handler(Looper.getMainLooper()).post { notifyAccountLoginStatus() }
        }
    }

    /**
     * BBKAccountsUpdate 回调结构
     */
    private fun handleAccountsUpdate(accounts: Array<Account>) {
        FCWLogUtil.d(
            TAG,
            "mOnBBKAccountsUpdateListener " +
                    "mBbkAccountManager.isLogin ==  " + mBbkAccountManager.isLogin()
        )
        // A signed-in result refreshes the cache and notifies listeners; any other result goes to
        // the sign-out path.
        if (mBbkAccountManager.isLogin()) {
            //用户已登陆，初始化账户相关信息
            initAccountDataAfterLogin()
        } else if (!mBbkAccountManager.isLogin()) {
            //用户未登陆，退出账户
            handExitAccountEvent()
        }

    }

    private fun handExitAccountEvent() {
        FCWLogUtil.d(
            TAG, " handExitAccountEvent " + "isLogin ==  "
                    + mLastLoginState + "  realLogin: "
                    + mBbkAccountManager.isLogin()
        )
        //如果账户从已登陆变为未登录，通知监听者并清除保存的账户信息
        if (mLastLoginState == true
            && mBbkAccountManager.isLogin() == false
        ) {
            // Reached only on a change from signed in to signed out; storing the new false state
            // makes later sign-out callbacks skip this block.
            mLastLoginState = mBbkAccountManager.isLogin()
            if (mAccountListeners.isNotEmpty()) {
                // Each listener gets reason 1, and the stored child account, openId, role and
                // has_children flag are reset; with no listeners the cached state still becomes
                // false but nothing is cleared.
                for (listener in mAccountListeners) {
                    listener!!.onLoginChange(
                        mLastLoginState!!,
                        1
                    )
                    PreferenceModel.put("saved_child_account", "")
                    PreferenceModel.put("account_open_id", "")
                    PreferenceModel.put("account_role", "")
                    PreferenceModel.put("has_children", false)
                    if (mBbkAccountManager.isLogin()) {
                        getAccountRoleFromNet()
                        initAccountData(true)
                    }
                }
            }
        }
    }

    /**
     * Passes the cached state and mLoginReason to every listener in registration order;
     * initAccountDataAfterLogin posts this call to the main thread.
     */
    internal fun notifyAccountLoginStatus() {
        FCWLogUtil.d(TAG, "notifyAccountLoginStatus: ")
        if (mAccountListeners.isNotEmpty()) {
            for (listener in mAccountListeners) {
                mLastLoginState?.let { listener!!.onLoginChange(it,mLoginReason) }
            }
        }
    }

    private fun registerBBKAccountsUpdateListener() {
        FCWLogUtil.d(TAG, "registerBBKAccountsUpdateListener ")
        mBbkAccountManager.registBBKAccountsUpdateListener(
            mOnBBKAccountsUpdateListener
        )
    }

    /**
     * Exposed to Java as getIsLogin and returns the cached state, not a fresh query.
     */
    @get:JvmName("getIsLogin")
    val isLogin: Boolean
    /**
     * 获取用户登录状态
     */
    get() = getAccountLoginState()!!

    fun getAccountLoginState() = mLastLoginState

    val accountOpenid: String
    /**
     * 获取open id
     */
    get() = mOpenId

    /**
     * Unlike the other getters, queries BBKAccountManager on every read instead of returning
     * mAccountVToken.
     */
    val accountToken: String
    /**
     * 账号中心x鉴权token
     */
    get() = mBbkAccountManager.getvivoToken()

    /**
     * 注册账户登录监听
     */
    fun registerAccountListener(listener: AccountListener?) {
        FCWLogUtil.d(TAG, "registerAccountListener")
        // Duplicates are ignored, so a listener registered twice is still notified once per
        // change.
        if (mAccountListeners.contains(listener)) {
            return
        }
        mAccountListeners.add(listener)
    }

    fun unregisterAccountListener(listener: AccountListener?) {
        FCWLogUtil.d(TAG, "unregisterAccountListener - listener = $listener")
        if (!mAccountListeners.contains(listener)) {
            return
        }
        mAccountListeners.remove(listener)
    }

    annotation class LoginReason {
        companion object
    }

    /**
     * Receives the cached state with mLoginReason after a refresh, or false with reason 1 after
     * sign-out.
     */
    interface AccountListener {
        fun onLoginChange(isLogin: Boolean, @LoginReason loginReason: Int)
    }

    interface GetAccountPhotoListener
}
