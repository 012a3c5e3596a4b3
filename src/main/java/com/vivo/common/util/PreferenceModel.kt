/*
 * Stores and reads single values in the private preferences file family_care_widget. The typed
 * accessor is chosen from the runtime type of the value passed in. Other types read as null and
 * write nothing.
 */
package com.vivo.common.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.vivo.familycare.widget.CommonOperation

@SuppressLint("CommitPrefEdits")
object PreferenceModel {
    private val mSharedPreference: SharedPreferences = CommonOperation.applicationContext
            .getSharedPreferences("family_care_widget", Context.MODE_PRIVATE)
    /**
     * One editor is shared by every put, so pending edits from different callers go out together
     * on the next apply.
     */
    private val editor: SharedPreferences.Editor = mSharedPreference.edit()

    /**
     * get("count", 0) calls getInt; if the stored value has another type, SharedPreferences throws
     * ClassCastException.
     */
    fun get(key: String, default: Any?): Any? {
        if (default is String) {
            return mSharedPreference.getString(key, default)
        } else if (default is Int) {
            return mSharedPreference.getInt(key, default)
        } else if (default is Boolean) {
            return mSharedPreference.getBoolean(key, default)
        } else if (default is Float) {
            return mSharedPreference.getFloat(key, default)
        } else if (default is Long) {
            return mSharedPreference.getLong(key, default)
        }
        return null
    }

    fun put(key: String, default: Any?) {
        if (default is String) {
            editor.putString(key, default)
        } else if (default is Int) {
            editor.putInt(key, default)
        } else if (default is Boolean) {
            editor.putBoolean(key, default)
        } else if (default is Float) {
            editor.putFloat(key, default)
        } else if (default is Long) {
            editor.putLong(key, default)
        }
        // apply runs even when nothing matched, and writes to disk in the background without
        // reporting failure.
        editor.apply()
    }
}
