/*
 * Carries one notification message: ID, type, content, deeplink, times, extra parameters, handle
 * status and child account, with ID and type readable from outside and the rest private. Equality,
 * hashing and toString read every field. All fields except handleStatus are lateinit, so calling
 * any of these three on an instance whose fields were never assigned throws
 * UninitializedPropertyAccessException.
 */
package com.vivo.familycare.widget.bean

import java.util.HashMap

/**
 * 消息参数体
 */
class NotiBean {
    /**
     * 消息ID
     */
    lateinit var messageId:String
        private set

    /**
     * 消息类型
     */
    lateinit var messageType: String
        private set

    /**
     * 消息内容
     */
    private lateinit var content: String

    /**
     * 消息deeplink
     */
    private lateinit var deeplink: String

    /**
     * 消息时间
     */
    private lateinit var messageTime: String

    /**
     * 消息过期时间
     */
    private lateinit var expireTime: String

    /**
     * 扩展参数
     */
    private lateinit var extraParam: HashMap<String, Any>

    /**
     * 当前时间戳
     */
    private lateinit var currentTime: String

    /**
     * 处理状态
     */
    private var handleStatus: Int = 0

    /**
     * 手表账户
     */
    private lateinit var childAccount: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotiBean) return false

        if (messageId != other.messageId) return false
        if (messageType != other.messageType) return false
        if (content != other.content) return false
        if (deeplink != other.deeplink) return false
        if (messageTime != other.messageTime) return false
        if (expireTime != other.expireTime) return false
        // extraParam uses HashMap equality, so two messages match only when their extra maps hold
        // equal keys mapped to equal values.
        if (extraParam != other.extraParam) return false
        if (currentTime != other.currentTime) return false
        if (handleStatus != other.handleStatus) return false
        if (childAccount != other.childAccount) return false

        return true
    }

    override fun hashCode(): Int {
        // Each lateinit field is hashed without a null check; handleStatus is an Int, so its hash
        // is the value itself, e.g. status 2 adds 2 before the next multiply by 31.
        var result = messageId.hashCode()
        result = 31 * result + messageType.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + deeplink.hashCode()
        result = 31 * result + messageTime.hashCode()
        result = 31 * result + expireTime.hashCode()
        result = 31 * result + extraParam.hashCode()
        result = 31 * result + currentTime.hashCode()
        result = 31 * result + handleStatus.hashCode()
        result = 31 * result + childAccount.hashCode()
        return result
    }

    override fun toString(): String {
        return "NotiBean(messageId=$messageId, messageType=$messageType, content=$content, deeplink=$deeplink, messageTime=$messageTime, expireTime=$expireTime, extraParam=$extraParam, currentTime=$currentTime, handleStatus=$handleStatus, childAccount=$childAccount)"
    }

}
