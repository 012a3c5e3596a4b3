/*
 * Sends the parent-device binding request: after a cached network-permission check it posts pushId
 * and pushChannel to URL.PARENT_DEVICE_BIND, and the reply goes to the caller's BaseResponse.
 */
package com.vivo.familycare.widget.request

import com.vivo.common.net.URL
import com.vivo.common.net.request.HttpRequestCenter
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.util.ConnectionUtils

/**
 *@Description: 请求账号绑定的类
 */
object AccountBindRequester {

    private const val TAG = "FCW.AccountBindRequester"

    /**
     * 请求绑定家长设备号
     */
    fun bindParentDevice(pushId: String, pushChannel: String, response: BaseResponse) {
        // When the check fails, the method returns after a debug log and response is never called
        // back, so callers get neither success nor error.
        if (!ConnectionUtils.checkLocalCacheNetworkAcceptedValue()) {
            FCWLogUtil.d(TAG, "bindParentDevice networking is not accepted")
            return
        }
        val params: MutableMap<String, String> = HashMap()
        params["pushId"] = pushId
        params["pushChannel"] = pushChannel
        HttpRequestCenter.postRequest(URL.PARENT_DEVICE_BIND, response, params)
    }
}
