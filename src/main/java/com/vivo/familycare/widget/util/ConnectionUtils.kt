/*
 * Works out and caches whether the Family Care apps allow this widget to use the network, from two
 * Secure settings, a stored preference and app metadata. checkLocalCacheNetworkAcceptedValue reads
 * the in-memory value first, then the stored one, and falls back to checkNetworkingAuthority for
 * the full check. The two observers only ever raise the result from not granted to granted, and
 * each such change calls requestAccessByAuthorityChanged. mIsNetworkAccepted and the
 * "is_networking_accepted" preference always get the same value, so later calls can skip the
 * settings reads.
 */
package com.vivo.familycare.widget.util

import android.content.Context
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.provider.Settings

import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel

object ConnectionUtils {

    private const val TAG: String = "FCW.ConnectionUtils"

    /**
     * Both observers are single shared instances, so unregisterObserver can remove exactly the
     * objects that were registered.
     */
    private val mFamilyCareObserver: FamilyCareSettingsValueObserver = FamilyCareSettingsValueObserver()
    private val mFamilyCareLocalObserver: FamilyCareLocalSettingsValueObserver = FamilyCareLocalSettingsValueObserver()

    /**
     * Cached decision: null until a check or an observer writes it, then 1 for granted or 0 for
     * not granted.
     */
    private var mIsNetworkAccepted: Int? = null

    /**
     * onChange runs on CommonOperation.mMainHandler, so the settings re-read happens on that
     * handler's thread.
     */
    class FamilyCareSettingsValueObserver: ContentObserver(CommonOperation.mMainHandler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "FamilyCare's ContentObserver onChange: " + selfChange)
            queryFamilyCareAuthorityData()
        }
    }

    class  FamilyCareLocalSettingsValueObserver: ContentObserver(CommonOperation.mMainHandler) {

        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "FamilyCareLocal's ContentObserver onChange: " + selfChange)
            queryFamilyCareLocalAuthorityData()
        }
    }

    /**
     * Only moves the result up to granted, never down. The request is sent only when the stored
     * value is not already 1, so repeated setting changes trigger it just once. If the stored
     * preference is not an Int, the cast throws and the exception is logged.
     */
    private fun queryFamilyCareAuthorityData() {
        try {
            val isNetworkAcceptedValue = PreferenceModel.get("is_networking_accepted", -1) as Int
            val isNetworkAccepted =
                Settings.Secure.getInt(CommonOperation.applicationContext?.contentResolver, "is_family_care_networking_authorized", 0)
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "queryFamilyCareAuthorityData isNetworkAccepted: $isNetworkAccepted")
            if (isNetworkAcceptedValue != 1 && isNetworkAccepted == 1) {
                PreferenceModel.put("is_networking_accepted", 1)
                mIsNetworkAccepted = 1
                FcWidgetViewServiceModel.getInstance().requestAccessByAuthorityChanged()
            }
        } catch (e: Exception) {
            FCWLogUtil.e(java.lang.String.valueOf(TAG), "queryFamilyCareAuthorityData: " + e.message)
        }
    }

    /**
     * Same one-way upgrade as queryFamilyCareAuthorityData, but driven by the local app's opened
     * setting.
     */
    private fun queryFamilyCareLocalAuthorityData() {
        try {
            val isNetworkAcceptedValue = PreferenceModel.get("is_networking_accepted", -1) as Int
            val isNetworkAccepted =
                Settings.Secure.getInt(CommonOperation.applicationContext?.contentResolver, "is_family_care_local_opened", 0)
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "queryFamilyCareLocalAuthorityData isNetworkAccepted: $isNetworkAccepted")
            if (isNetworkAcceptedValue != 1 && isNetworkAccepted == 1) {
                PreferenceModel.put("is_networking_accepted", 1)
                mIsNetworkAccepted = 1
                FcWidgetViewServiceModel.getInstance().requestAccessByAuthorityChanged()
            }
        } catch (e: Exception) {
            FCWLogUtil.e(java.lang.String.valueOf(TAG), "queryFamilyCareLocalAuthorityData: " + e.message)
        }
    }

    /**
     * Returns the setting's value, or -1 if reading it throws. When the value is 0, the observer
     * is registered so that a later grant is picked up without polling.
     */
    private fun queryFamilyCareNetworkingAuthority(): Int {
        try {
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "queryFamilyCareNetworkingAuthority")
            val contentResolver = CommonOperation.applicationContext?.contentResolver
            val isNetworkAccepted =
                Settings.Secure.getInt(contentResolver, "is_family_care_networking_authorized", 0)
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "queryFamilyCareNetworkingAuthority isNetworkAccepted: $isNetworkAccepted")
            if (isNetworkAccepted == 0) {
                contentResolver?.registerContentObserver(
                    Settings.Secure.getUriFor("is_family_care_networking_authorized"), true, mFamilyCareObserver
                )
            }
            return isNetworkAccepted
        } catch (e: Exception) {
            FCWLogUtil.e(java.lang.String.valueOf(TAG), "queryFamilyCareNetworkingAuthority: " + e.message)
        }
        return -1
    }

    /**
     * Local-app version of queryFamilyCareNetworkingAuthority. It returns the setting value or -1,
     * and registers the local observer while the value is 0.
     */
    private fun queryFamilyCareLocalNetworkingAuthority(): Int {
        try {
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "queryFamilyCareLocalNetworkingAuthority")
            val contentResolver = CommonOperation.applicationContext?.contentResolver
            val isNetworkAccepted =
                Settings.Secure.getInt(contentResolver, "is_family_care_local_opened", 0)
            if (isNetworkAccepted == 0) {
                contentResolver?.registerContentObserver(
                    Settings.Secure.getUriFor("is_family_care_local_opened"), true, mFamilyCareLocalObserver
                )
            }
            return isNetworkAccepted
        } catch (e: Exception) {
            FCWLogUtil.e(java.lang.String.valueOf(TAG), "queryFamilyCareLocalNetworkingAuthority: " + e.message)
        }
        return -1
    }

    /**
     * Returns false when the package is not installed (getApplicationInfo throws and the error is
     * logged), when it has no metadata, or when the flag is absent. A flag that is not a Boolean
     * also fails the cast and yields false.
     */
    private fun getFamilyCareIsSupportedAuthorityQuery(context: Context?): Boolean {
        var isSupport = false
        try {
            val applicationInfo = context?.packageManager?.getApplicationInfo(
                "com.vivo.familycare", PackageManager.GET_META_DATA
            )
            val supportQuery = applicationInfo?.metaData?.get("family_care_support_authority_query") as Boolean?
            if (supportQuery != null) {
                isSupport = supportQuery
            }
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.PackageUtil", "getFamilyCareIsSupportedAuthorityQuery error: " + e.message)
        }
        return isSupport
    }

    private fun getFamilyCareLocalIsSupportedAuthorityQuery(context: Context?): Boolean {
        var isSupport = false
        try {
            val applicationInfo = context?.packageManager?.getApplicationInfo(
                "com.vivo.familycare.local", PackageManager.GET_META_DATA
            )
            val supportQuery = applicationInfo?.metaData?.get("family_care_local_support_authority_query") as Boolean?
            if (supportQuery != null) {
                isSupport = supportQuery
            }
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.PackageUtil", "getFamilyCareLocalIsSupportedAuthorityQuery error: " + e.message)
        }
        return isSupport
    }

    /**
     * Registers both observers directly, without reading the current values first.
     */
    fun registerObserver() {
        FCWLogUtil.e(java.lang.String.valueOf(TAG), "registerObserver")
        val contentResolver = CommonOperation.applicationContext?.contentResolver
        contentResolver?.registerContentObserver(Settings.Secure.getUriFor("is_family_care_networking_authorized"), true, mFamilyCareObserver)
        contentResolver?.registerContentObserver(Settings.Secure.getUriFor("is_family_care_local_opened"), true, mFamilyCareLocalObserver)
    }

    /**
     * Three-level lookup: the in-memory value, then the preference, where the default -1 means
     * nothing was ever stored, then the full check, which stores its result in both places.
     */
    fun checkLocalCacheNetworkAcceptedValue(): Boolean {
        if (mIsNetworkAccepted != null) {
            FCWLogUtil.d(java.lang.String.valueOf(TAG), "checkLocalCacheNetworkAcceptedValue mIsNetworkAccepted: $mIsNetworkAccepted")
            return mIsNetworkAccepted == 1
        }
        val isNetworkingAccepted = PreferenceModel.get("is_networking_accepted", -1) as Int
        FCWLogUtil.d(java.lang.String.valueOf(TAG), "checkLocalCacheNetworkAcceptedValue isNetworkingAccepted: $isNetworkingAccepted")
        if (isNetworkingAccepted == -1) {
            return checkNetworkingAuthority()
        }
        return isNetworkingAccepted == 1
    }

    /**
     * Resolves in this order: either setting is 1, so granted; neither app is installed, so not
     * granted; neither app declares the query flag, so granted; otherwise not granted. For
     * example, if the main app is installed without the flag, the local app is absent and the
     * setting is 0, the third branch returns true. If the main app declares the flag and the
     * setting is 0, the result is false and an observer is left registered to catch a later grant.
     */
    fun checkNetworkingAuthority(): Boolean {
        var isAuth = false;
        val isFamilyCareInstalled = PackageUtil.isAppInstalled(CommonOperation.applicationContext, "com.vivo.familycare")
        val isFamilyCareLocalInstalled = PackageUtil.isAppInstalled(CommonOperation.applicationContext, "com.vivo.familycare.local")
        val isFamilyCareSupported = getFamilyCareIsSupportedAuthorityQuery(CommonOperation.applicationContext)
        val isFamilyCareLocalSupported = getFamilyCareLocalIsSupportedAuthorityQuery(CommonOperation.applicationContext)
        FCWLogUtil.d(java.lang.String.valueOf(TAG), "isFamilyCareInstalled: " + isFamilyCareInstalled
                + ", isFamilyCareLocalInstalled: " + isFamilyCareLocalInstalled
                + ", isFamilyCareSupported: " + isFamilyCareSupported
                + ", isFamilyCareLocalSupported: " + isFamilyCareLocalSupported)
        val isNetworkAccepted = queryFamilyCareNetworkingAuthority()
        // The local authority is only queried when the main one is not granted
        if (isNetworkAccepted == 1 || queryFamilyCareLocalNetworkingAuthority() == 1) {
            PreferenceModel.put("is_networking_accepted", 1)
            mIsNetworkAccepted = 1
            isAuth = true;
        } else if (!isFamilyCareInstalled && !isFamilyCareLocalInstalled) {
            PreferenceModel.put("is_networking_accepted", 0)
            mIsNetworkAccepted = 0
        } else if (!isFamilyCareSupported && !isFamilyCareLocalSupported) {
            PreferenceModel.put("is_networking_accepted", 1)
            mIsNetworkAccepted = 1
            isAuth = true;
        } else {
            PreferenceModel.put("is_networking_accepted", 0)
            mIsNetworkAccepted = 0
        }
        return isAuth
    }

    /**
     * Failures while unregistering are logged rather than thrown.
     */
    fun unregisterObserver() {
        val contentResolver = CommonOperation.applicationContext?.contentResolver
        try {
            contentResolver?.unregisterContentObserver(mFamilyCareObserver)
            contentResolver?.unregisterContentObserver(mFamilyCareLocalObserver)
        } catch (e: Exception) {
            FCWLogUtil.e(java.lang.String.valueOf(TAG), "unregisterObserver error: " + e.message)
        }
    }
}
