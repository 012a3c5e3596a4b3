/*
 * Keeps a cached copy of the current_desktop_layout system setting and refreshes it through a
 * ContentObserver. initStateManager stores the ContentResolver, picks a handler, builds the
 * observer and registers it. getDesktopLayout reads the setting on demand while the cache is -1.
 * is5and6DesktopLayout initializes lazily before checking the value.
 */
package com.vivo.familycare.widget.manager

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.util.ServiceUtils

object VivoLauncherStateManager {
    const val CURRENT_DESKTOP_LAYOUT = "current_desktop_layout"

    private const val TAG = "FCW.VivoLauncherStateManager"

    /**
     * Cached desktop layout, -1 until it has been read from the settings.
     */
    private var mDesktopStyle = -1

    private var mContentObserver: ContentObserver? = null
    private var mTaskHandler: Handler? = null
    private var mContentResolver: ContentResolver? = null

    /**
     * Registers for the setting's URI and its descendants. A failure is only logged.
     */
    private fun register() {
        try {
            mContentObserver?.let {
                mContentResolver?.registerContentObserver(Settings.System.getUriFor(CURRENT_DESKTOP_LAYOUT), true, it)
            }
        } catch (e:Exception) {
            FCWLogUtil.e(TAG, "register observer for Setting.System error " + e.message)
        }
    }

    fun getDesktopLayout(): Int {
        // A missing setting leaves the cache at -1, so it is read again on the next call.
        if (mDesktopStyle == -1 && mContentResolver != null) {
            mDesktopStyle = Settings.System.getInt(mContentResolver, CURRENT_DESKTOP_LAYOUT, -1);
        }
        return mDesktopStyle
    }

    fun initStateManager(context: Context?,handler: Handler?) {
        FCWLogUtil.d(TAG, "initStateManager")
        // Returns early once a resolver is set, so only the first call with a context initializes.
        // A null context leaves everything unset.
        if (context == null || mContentResolver != null) {
            FCWLogUtil.d(TAG, "initStateManager context is null ")
            return
        }

        mContentResolver = context.contentResolver
        // Without a handler, the observer's callbacks run on the main looper.
        mTaskHandler = handler?: Handler(Looper.getMainLooper())
        mContentObserver = object : ContentObserver(mTaskHandler) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                uri?.toString()?.run {
                    if (contains(CURRENT_DESKTOP_LAYOUT)) {
                        mDesktopStyle = Settings.System.getInt(mContentResolver, CURRENT_DESKTOP_LAYOUT, -1)
                    }
                }
            }
        }
        register()
    }

    fun is5and6DesktopLayout(context: Context?):Boolean {
        FCWLogUtil.d(TAG, "is5and6DesktopLayout $mDesktopStyle")
        if (mContentResolver == null && context != null) {
            initStateManager(context, null)
        }
        // True only when the layout is 2 and ServiceUtils.isInHealthApp() is false.
        return (getDesktopLayout() == 2) && !ServiceUtils.isInHealthApp()
    }
}
