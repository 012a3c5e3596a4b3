/*
 * Stores scheme, host, path, a purpose code and a prepared flag. Only toString reads them,
 * printing all five in one string.
 */
package com.vivo.notification.deeplink.pushBean

open class DeepLinkInfo {
    private var scheme: String? = null
    private var host: String? = null
    private var path: String? = null

    /**
     * Open so subclasses can supply their own purpose code; the default is 0.
     */
    open val purpose: Int = 0

    private var isHasPrepared = false

    companion object {}

    override fun toString(): String {
        return "DeepLinkInfo{" +
                "scheme='" + scheme + '\'' +
                ", host='" + host + '\'' +
                ", path='" + path + '\'' +
                ", purpose=" + purpose +
                ", hasPrepared=" + isHasPrepared +
                '}'
    }
}
