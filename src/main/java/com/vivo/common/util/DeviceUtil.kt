/*
 * Reads device facts from the platform build API and a system property, and caches the ROM version
 * and device type in object fields so that later reads skip the lookup. The inner-screen check
 * combines a width-to-height ratio with the foldable flag. Failed reads fall back to "", "--" or
 * 0.
 */
package com.vivo.common.util

import android.content.Context
import android.os.FtBuild
import android.text.TextUtils

import com.vivo.familycare.widget.util.CommonUtil

object DeviceUtil {

    /**
     * Cached ROM version, where 0 means not yet read, so a failed read leaves 0 and the next
     * access tries again.
     */
    private var sFtVersion = 0f

    /**
     * Cached device type, where empty means not yet read; "--" marks a failed read, so later calls
     * return false without retrying.
     */
    private var sDeviceType = ""

    /**
     * 获取device信息
     */
    val mobileInfo: String
        get() {
            // Any throwable from the build API, or an empty name, makes this return "".
            try {
                val FtReleaseType = FtBuild.getProductReleaseName()
                if (!TextUtils.isEmpty(FtReleaseType)) {
                    return FtReleaseType
                }

            } catch (e: Throwable) {
            }

            return ""
        }


    /**
     * 是否折叠屏
     * @return true是折叠屏，false不是折叠屏
     */
    val isFoldable: Boolean
        get() {
            if (!TextUtils.isEmpty(sDeviceType)) {
                return "foldable" == sDeviceType
            }
            try {
                try {
                    // An empty property value leaves the cache empty, so the next call reads the
                    // property again.
                    sDeviceType = SystemPropertiesCompat.get("ro.vivo.device.type")

                    FCWLogUtil.i("FCW.DeviceUtil", "isFoldableRom deviceType: $sDeviceType")
                } catch (e: Exception) {
                    FCWLogUtil.e("FCW.DeviceUtil", "Exception: " + e.message)
                    sDeviceType = "--"
                }

            } catch (e: Throwable) {
            }

            return "foldable" == sDeviceType
        }

    /**
     * 是否是内屏
     * @param context 上下文
     * @return true是内屏，false不是内屏
     */
    fun isNexInnerScreen(context: Context): Boolean {
        // Multiplying by 1.0 makes height a Double, so the ratio is not integer division; for
        // example, 1768 wide by 2208 high gives about 0.80, which is above 0.6, and 2208 is above
        // 1500, so this counts as an inner screen on a foldable device.
        val height = 1.0 * CommonUtil.getScreenHeight(context)
        val width = CommonUtil.getScreenWidth(context)
        val isNexInner = width / height > 0.6 && height > 1500
        FCWLogUtil.d("FCW.DeviceUtil", "height :  $height  width : $width  isNexInner : $isNexInner ")
        return isFoldable && isNexInner
    }

    /**
     * True for version 14.0 or higher; 13.5, or an unread 0, gives false.
     */
    val isOS4_0: Boolean
        get() = ftRomVersion >= 14.0f

    /**
     * 获取os版本信息
     */
    val ftRomVersion: Float
        get() {
            if (sFtVersion == 0f) {
                try {
                    sFtVersion = FtBuild.getRomVersion()
                } catch (e: Throwable) {
                    FCWLogUtil.e("FCW.DeviceUtil", "getRomVersion " + e.message)
                }

            }
            return sFtVersion
        }

}
