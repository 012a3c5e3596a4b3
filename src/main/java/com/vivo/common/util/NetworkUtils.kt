/*
 * Answers connectivity questions from the active network of a ConnectivityManager fetched once
 * from CommonOperation.applicationContext. Each check needs an active network that is both
 * available and connected; the Wi-Fi and mobile checks also match its numeric type.
 */
package com.vivo.common.util

import android.content.Context
import android.net.ConnectivityManager

import com.vivo.familycare.widget.CommonOperation

/**
 * 网络工具类
 * 检测网络连接、wifi连接、4G连接
 */
object NetworkUtils{
    /**
     * Set when the object initializes, so the application context must exist before any member of
     * NetworkUtils is touched.
     */
    private val connectivityManager: ConnectivityManager =
            CommonOperation.applicationContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        val manager = connectivityManager
        // A null active network, meaning no default connection, gives false.
        val info = manager.activeNetworkInfo
        return if (info != null && info.isAvailable && info.isConnected) {
            true
        } else false
    }

    val isWifiConnected: Boolean
        get() {
            val info = connectivityManager.activeNetworkInfo
            return if (info != null && info.type == 1 && info.isAvailable && info.isConnected) {
                true
            } else false
        }

    @JvmStatic
    val isMobileConnected: Boolean
        get() {
            //mobile 3G Data  Network--4G蜂窝数据
            val info = connectivityManager.activeNetworkInfo
            return if (info != null && info.type == 0 && info.isAvailable && info.isConnected) {
                true
            } else false
        }
    enum class NetworkStatus{
        /**
         * 无网络
         */
        NETWORK_NONE,

        /**
         * 移动网络
         */
        NETWORK_MOBILE,

        /**
         * wifi
         */
        NETWORK_WIFI
    }
}
