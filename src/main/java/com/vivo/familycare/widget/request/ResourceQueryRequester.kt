/*
 * Posts a query for animation resource information to a caller-supplied URL, guarded by the same
 * cached network-permission check as AccountBindRequester; results arrive only through the given
 * BaseResponse.
 */
package com.vivo.familycare.widget.request

import com.vivo.common.net.request.HttpRequestCenter
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.util.ConnectionUtils

/**
 *@Description: 资源查询请求类
 */
object ResourceQueryRequester {

    private const val TAG = "FCW.ResourceQueryRequester"

    /**
     * 获取资源url等信息
     */
    fun getAnimResourceUrl(deviceType: String, role: String, status: List<Int>,
        url: String, measurement: String, response: BaseResponse) {
        // If networking is not accepted, nothing is sent and response receives no callback.
        if (!ConnectionUtils.checkLocalCacheNetworkAcceptedValue()) {
            FCWLogUtil.d(TAG, "getAnimResourceUrl networking is not accepted")
            return
        }
        // Values are typed Any because status goes in as the List<Int> itself rather than as a
        // string, unlike the string-only map in AccountBindRequester.
        val params: MutableMap<String, Any> = HashMap()
        params[PARAM_DEVICE_TYPE] = deviceType
        params[PARAM_ROLE] = role
        params[PARAM_STATUS] = status
        params[PARAM_MEASUREMENT] = measurement
        HttpRequestCenter.postRequest(url, response, params)
    }

    private const val PARAM_DEVICE_TYPE = "deviceType"
    private const val PARAM_ROLE = "role"
    private const val PARAM_STATUS = "status"
    private const val PARAM_MEASUREMENT = "measurement"
}
