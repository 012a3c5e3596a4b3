/*
 * Reads Android system properties by reflection on the hidden android.os.SystemProperties class.
 * init() looks up the class and its method handles once and caches them in the fields. get and
 * getBoolean call init() first, then invoke the cached handle statically. If the lookup or the
 * call fails, they return an empty string or the caller's default instead, and the error is logged
 * rather than thrown.
 */
package com.vivo.common.util

import android.annotation.SuppressLint

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * SystemProperties Compat
 */

object SystemPropertiesCompat {
    private const val TAG = "FCW.SystemPropertiesCompat"

    private var sClass: Class<*>? = null
    private var sGetBoolean: Method? = null
    private var sGetString: Method? = null
    private var sGetStringDef: Method? = null
    private var sGetInt: Method? = null

    @SuppressLint("PrivateApi")
    private fun init() {
        // sClass doubles as the done flag: once the class is found, later calls skip the lookup,
        // so a handle whose method lookup failed stays null from then on.
        if (sClass == null) {
            try {
                sClass = Class.forName("android.os.SystemProperties")
                // Boolean::class.javaPrimitiveType is the primitive boolean class, which the
                // getBoolean(String, boolean) signature needs; the boxed Boolean class would not
                // match.
                sGetBoolean = sClass!!.getMethod("getBoolean",
                    *arrayOf(String::class.java, Boolean::class.javaPrimitiveType))
                sGetString = sClass!!.getMethod("get", *arrayOf(String::class.java))
                sGetStringDef = sClass!!.getMethod("get",
                    *arrayOf(String::class.java, String::class.java))
                sGetInt = sClass!!.getMethod("getInt",
                    *arrayOf(String::class.java, Int::class.javaPrimitiveType))
            } catch (e: ClassNotFoundException) {
                FCWLogUtil.e(TAG, "ClassNotFoundException: ", e)
            } catch (e: NoSuchMethodException) {
                FCWLogUtil.e(TAG, "NoSuchMethodException: ", e)
            }

        }
    }

    /**
     * The operator modifier lets callers write SystemPropertiesCompat[key]; the result is an empty
     * string when the handle is missing or the call throws.
     */
    operator fun get(key: String): String {
        var ret = ""
        init()
        if (sGetString != null) {
            try {
                // The receiver is null because the method is static.
                ret = sGetString!!.invoke(null, *arrayOf<Any>(key)) as String
            } catch (e: IllegalAccessException) {
                FCWLogUtil.e(TAG, "IllegalAccessException: " + e.message)
            } catch (e: InvocationTargetException) {
                FCWLogUtil.e(TAG, "InvocationTargetException: " + e.message)
            }

        }
        return ret
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        // def is both passed through to the platform method and kept as the result when the handle
        // is null or invocation throws.
        var ret = def
        init()
        if (sGetBoolean != null) {
            try {
                ret = sGetBoolean!!.invoke(null, *arrayOf<Any>(key, def)) as Boolean
            } catch (e: IllegalAccessException) {
                FCWLogUtil.e(TAG, "IllegalAccessException: " + e.message)
            } catch (e: InvocationTargetException) {
                FCWLogUtil.e(TAG, "InvocationTargetException: " + e.message)
            }

        }
        return ret
    }
}
