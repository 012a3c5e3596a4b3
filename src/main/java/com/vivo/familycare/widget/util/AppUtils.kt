/*
 * Decides how the widget opens the main app: launch it if installed, otherwise offer installation
 * from a bundled APK, otherwise open an app store page. checkFamilyCareAppInstalled makes the
 * choice through PackageUtil checks and hands off to ActivityUtils or the private store helper.
 */
package com.vivo.familycare.widget.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vivo.common.util.FCWLogUtil

object AppUtils {
    /**
     * 跳转应用商店的方法.
     *
     * @param context 应用上下文.
     */
    private fun gotoAppStore(context: Context) {
        try {
            // The market URI names the app's own package, and the intent is pinned to one store
            // package. NEW_TASK is needed because the context may not be an activity, and a
            // missing store shows up as an exception that is logged here.
            val uri = Uri.parse("market://details?id=" + "com.vivo.familycare")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage("com.evmerel.appstore")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.FrameAnimImageView", "User didn't install any Android market", e)
        }
    }

    fun checkFamilyCareAppInstalled(context: Context, childAccount: String) {
        val isAppInstalled: Boolean = PackageUtil.isAppInstalled(context, "com.vivo.familycare")
        FCWLogUtil.d("FCW.FrameAnimImageView", "checkFamilyCareAppInstalled: $isAppInstalled")
        if (isAppInstalled) {
            FCWLogUtil.d("FCW.FrameAnimImageView", "onClick jump to MainApp: $childAccount")
            // Launches by action rather than by class; the two extras tell the receiver that the
            // start came from the widget and which child account to show.
            val startIntent = Intent("com.vivo.familycare.action.start")
            startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startIntent.putExtra("start_fc_from_widget", true)
            startIntent.putExtra("current_child_account_from_widget", childAccount)
            context.startActivity(startIntent)
        } else {
            // The same fixed APK path is both checked here and passed to the install dialog, so
            // the two literals must stay in sync.
            val isApkExists: Boolean = PackageUtil.isApkExists("system/custom/app/FamilyCare/FamilyCare.apk")
            FCWLogUtil.d("FCW.FrameAnimImageView", "checkFamilyCareAppInstalled, isApkExists: $isApkExists")
            if (isApkExists) {
                ActivityUtils.startInstallDeclarationDialogActivity(context, "system/custom/app/FamilyCare/FamilyCare.apk")
            } else {
                gotoAppStore(context)
            }
        }
    }
}
