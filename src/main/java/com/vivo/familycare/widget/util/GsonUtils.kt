/*
 * Wraps a single shared Gson that keeps field names unchanged. It serialises objects and parses
 * JSON strings into a given class. It also converts one object shape into another by
 * round-tripping it through JSON.
 */
package com.vivo.familycare.widget.util

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.vivo.common.util.FCWLogUtil

import java.lang.reflect.Type

object GsonUtils {

    /**
     * Created in init; the null checks below rebuild it if it is ever null.
     */
    private var globalGson: Gson? = null

    init {
        createGlobalJson()
    }

    private fun createGlobalJson() {
        globalGson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()
    }

    fun toJson(obj: Any?): String {
        if (globalGson == null) {
            createGlobalJson()
        }
        return globalGson!!.toJson(obj)
    }

    /**
     * Serialises the input and parses it back as type, for example to turn a map into a typed
     * object. Unlike fromString, errors here are not caught.
     */
    fun <T> fromObject(json: Any?, type: Class<T>): T? {
        if (globalGson == null) {
            createGlobalJson()
        }
        return globalGson!!.fromJson(globalGson!!.toJson(json), type)
    }

    /**
     * Returns null instead of throwing when the JSON is malformed or does not match type.
     */
    fun <T> fromString(json: String, type: Class<T>): T? {
        return try {
            if (globalGson == null) {
                createGlobalJson()
            }
            globalGson!!.fromJson(json, type)
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.DateTimeUtils", e.message.toString())
            null
        }
    }
}
