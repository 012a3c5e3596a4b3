/*
 * Gathers device and app helpers for the widget: unit conversion, screen size, app version,
 * process lookup, and reading system properties. getSystemProperties feeds getProductName, and
 * getUserAgentForWidget caches that result in mProductName on first use. The cached name is
 * combined with build, locale and account data into a User-Agent string.
 */
package com.vivo.familycare.widget.util

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.manager.AccountManager
import java.util.Locale

object CommonUtil {
    private var sDeviceType = ""
    /**
     * Cache for getUserAgentForWidget, where empty means not yet computed; getProductName works on
     * its own local and never writes this field.
     */
    private var mProductName: String = ""

    private const val VIVO = "vivo"
    private var sAlphabet: List<String> = listOf(
        "#",
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
        "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    )
    private var sCurvedScreenSupportFlag: Int = -1
    private val PIC_PROJECTION = arrayOf("_id", "orientation", "width", "height")

    /**
     * dip 转为 PX
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (dipValue * scale + 0.5f).toInt()
    }

    fun getAppVersion(context: Context): String? {
        try {
            val packageManager = context.packageManager
            val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
            // versionName may itself be null, and a missing package is logged and also yields
            // null.
            return packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            FCWLogUtil.e("FCW.CommonUtil", e.message, e)
        }
        return null
    }

    /**
     * Return current process name
     * @return  Name of current process
     */
    fun getProcessName(context: Context): String? {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pds: MutableList<ActivityManager.RunningAppProcessInfo> = ArrayList()
        // runningAppProcesses can return null, so it is copied into a non-null list; the result is
        // null when no entry has this process id.
        val tmp: List<ActivityManager.RunningAppProcessInfo>? = am.runningAppProcesses
        if (tmp != null) {
            pds.addAll(tmp)
        }
        FCWLogUtil.d("FCW.CommonUtil", "getProcessName tempList.size = " + pds.size)
        if (pds.isNotEmpty()) {
            for (procInfo in pds) {
                if (procInfo.pid == Process.myPid()) {
                    return procInfo.processName
                }
            }
        }
        return null
    }

    fun getProductName(): String {
        // First tries the internet name property. A non-default value gets the VIVO constant and a
        // space as a prefix unless it already contains one of the three checked substrings, e.g.
        // "A1" becomes the constant followed by " A1".
        var mProductName = getSystemProperties("ro.vivo.internet.name", "unknown")
        if (mProductName.isNotEmpty() && "unknown" != mProductName) {
            if (!mProductName.lowercase(Locale.getDefault()).contains("iqoo")
                && !mProductName.lowercase(Locale.getDefault()).contains("nex")
                && !mProductName.lowercase(Locale.getDefault()).contains(VIVO)
            ) {
                mProductName = "${VIVO} ${mProductName}"
            }
        } else {
            // The fallback market name gets the same prefix rule but checks only the VIVO
            // constant, and if it is still the default or empty, Build.MODEL is used.
            mProductName = getSystemProperties("ro.vivo.market.name", "unknown")
            if ("unknown" != mProductName) {
                if (!TextUtils.isEmpty(mProductName)) {
                    if (!mProductName.lowercase(Locale.getDefault())
                            .contains(VIVO)
                    ) {
                        mProductName = "${VIVO} ${mProductName}"
                    }
                } else {
                    mProductName = Build.MODEL
                }
            } else {
                mProductName = Build.MODEL
            }
        }
        return mProductName
    }

    fun getScreenHeight(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.heightPixels
    }

    fun getScreenWidth(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.widthPixels
    }

    fun getSystemProperties(key: String, def: String): String {
        try {
            // Reads the hidden platform SystemProperties.get through reflection. An empty value
            // becomes def, and any failure is logged and also returns def.
            val ret = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java).invoke(null, key) as String
            return ret.ifEmpty { def }
        } catch (e: Throwable) {
            FCWLogUtil.e("FCW.CommonUtil", "getSystemProperties exception: " + e.message)
        }
        return def
    }

    fun getUserAgentForWidget(): String {
        val version = getAppVersion(CommonOperation.applicationContext)
        // The product name is computed once per process and reused, while the version and device
        // fields are read on every call.
        if (mProductName.isEmpty()) {
            mProductName = getProductName()
        }
        FCWLogUtil.d("FCW.CommonUtil", "getUserAgentForWidget, version: $version")
        val androidVersion = Build.VERSION.RELEASE // 获取当前主机的android版本号
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val language = Locale.getDefault().language
        val modelInfo = "$model:Widget:${AccountManager.accountOpenid}"
        // A null version prints as the text null, and the account openid is embedded in the model
        // segment.
        val userAgent = "User-Agent:App/$version(Android $androidVersion;$manufacturer;$model;$language;${modelInfo};widget;${mProductName};)"
        return userAgent
    }

    /**
     * Exact, case-sensitive comparison of Build.BRAND with a lowercase string.
     */
    fun isVivoPhone(): Boolean = Build.BRAND == "vivo"
}
