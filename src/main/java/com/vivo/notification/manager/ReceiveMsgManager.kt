/*
 * Accepts raw push JSON and drops empty input, then parses the rest on the main thread. Each
 * message is acknowledged to the server by ID. Repeated IDs are skipped unless their type is
 * exempt. A fixed set of binding, device and refresh types makes the widget service model reload
 * all child info.
 */
package com.vivo.notification.manager

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.vivo.common.net.request.CommonRequester
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.bean.NotiBean
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import com.vivo.familycare.widget.util.GsonUtils

object ReceiveMsgManager {
    val TAG = "FCW.ReceiveMsgManager"
    private var MSG_TYPE_DEVICE_ALL_UNBIND = "child_device_unbind"
    private var MSG_TYPE_DEVICE_ACCESS = "child_device_access"
    /**
     * Holds every processed message ID for the object's lifetime. A repeated exempt-type message
     * adds its ID again.
     */
    private var mMessageList: MutableList<String> = ArrayList() // 消息去重

    private var mainHandler = Handler(Looper.getMainLooper())

    fun receiveMessage(msg: String?) {

        if (TextUtils.isEmpty(msg)) {
            FCWLogUtil.e(TAG, "receiveMessage null")
            return
        }
        FCWLogUtil.d(TAG, "receiveMessage msg: $msg")
        // Because parsing always runs on the main looper, the dedup list is only read and written
        // on that one thread.
        mainHandler.post { parseMsgData(msg) }
    }

    private fun parseMsgData(msg: String?) {
        // 接收信息
        val bean = GsonUtils.fromString(msg!!,
                NotiBean::class.java) as NotiBean
        val msgType = bean.messageType
        val messageId = bean.messageId
        // Runs before the duplicate check, so repeated messages are acknowledged as well.
        sendReceivedMessage(messageId)
        // 消息去重
        if (mMessageList.contains(messageId) && msgType != "message_handled" && msgType != "account_bind_auth_guardian") {
            FCWLogUtil.d(TAG, "has received this msgId: $messageId")
            return
        } else {
            mMessageList.add(messageId)
        }
        FCWLogUtil.d(TAG, "receiveMessage type: $msgType")

        // 小部件需要更新消息
        val isWidgetRefreshMsg = (msgType == "family_role_change" ||
                        msgType == "account_bind_notice_parent" ||
                        msgType == "account_bind_notice_child" ||
                        msgType == "account_bind_notice_guard" ||
                        msgType == "initiative_account_unbind" ||
                        msgType == "parent_account_unbind" ||
                        msgType == "passive_account_unbind" ||

                        msgType == "child_device_use_status" ||
                        msgType == MSG_TYPE_DEVICE_ACCESS ||
                        msgType == MSG_TYPE_DEVICE_ALL_UNBIND ||

                        msgType == "component_refresh")

        if (isWidgetRefreshMsg) {
            FCWLogUtil.d(TAG, "widget service get all child info")
            FcWidgetViewServiceModel.getInstance().getAllChildInfo() //获取所有儿童信息
        }
    }

    /**
     * 发送已接收信息
     */
    private fun sendReceivedMessage(messageId: String) {
        // The server's answer is only logged; neither success nor failure changes local state.
        CommonRequester.sendReceivedPushMessage(messageId, object : BaseResponse {

            override fun onResponse(response: Any?) {
                FCWLogUtil.d(TAG, "sendReceivedMessage onResponse")
            }

            override fun onError(code: Int, message: String?) {
                FCWLogUtil.d(TAG, "sendReceivedMessage onError: $code")
            }
        })
    }
}
