/*
 * Wraps three backend calls, each guarded by the locally cached network-permission check. Account
 * role and child info go out as GET requests and the push receipt as a POST, all through
 * HttpRequestCenter, with results delivered to the caller's BaseResponse.
 */
package com.vivo.common.net.request

import com.vivo.common.net.URL
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.manager.AccountManager
import com.vivo.familycare.widget.util.ConnectionUtils

object CommonRequester {
    private const val TAG = "FCW.CommonRequester"

    /**
     * 获取账号关联角色，accountId使用openid
     */
    fun getAccountRole(response: BaseResponse) {
        // When the cached permission check fails, no request is sent and the callback gets error
        // 100000001 at once.
        if (!ConnectionUtils.checkLocalCacheNetworkAcceptedValue()) {
            FCWLogUtil.d(TAG, "getAccountRole networking is not accepted")
            response.onError(100000001, "getAccountRole networking is not accepted")
            return
        }
        val paramsMap = mutableMapOf<String, Any>().apply {
            // A null openid is sent as an empty string, so the openId key is always present.
            put("openId", AccountManager.accountOpenid ?: "")
        }
        HttpRequestCenter.getRequest(URL.GET_ACCOUNT_ROLE, response, paramsMap)
    }

    /**
     * 获取账号下所有孩子信息
     *
     * @param resp 响应
     */
    fun getAllChildInfo(resp: BaseResponse) {
        if (!ConnectionUtils.checkLocalCacheNetworkAcceptedValue()) {
            FCWLogUtil.d(TAG, "getAllChildInfo networking is not accepted")
            resp.onError(100000001, "user not NOT_AUTHORIZE")
            return
        }
        HttpRequestCenter.getRequest(URL.GET_ALL_CHILD_INFO, resp)
    }

    /**
     * 收到推送消息之后的回执接口
     */
    fun sendReceivedPushMessage(messageId: String, response: BaseResponse) {
        // Unlike the other two methods, a failed check here only logs and returns, and the
        // response callback is never invoked.
        if (!ConnectionUtils.checkLocalCacheNetworkAcceptedValue()) {
            FCWLogUtil.d(TAG, "sendReceivedPushMessage networking is not accepted")
            return
        }
        val params = HashMap<String, Any>().apply {
            put("messageId", messageId)
        }
        HttpRequestCenter.postRequest(URL.PUSH_MESSAGE_CONFIRM, response, params)
    }

}
