/*
 * Decides how an APK gets installed and checks whether a package is present. startInstallActivity
 * first reads a boolean meta-data flag from the manifest of the local package. When the flag is
 * true it hands off to that package through an implicit action carrying an install extra.
 * Otherwise it calls installApp for the fixed target package. installApp chooses between the
 * system package installer, for a file on disk, and an app store page. isAppInstalled and
 * isApkExists are independent checks that share no state.
 */
package com.vivo.familycare.widget.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import com.vivo.common.util.FCWLogUtil
import java.io.File

object PackageUtil {
    private const val TAG = "FCW.PackageUtil"

    /**
     * Returns false when the context is null, the package or its meta-data is missing, the key is
     * absent, or the lookup throws. A value under the key that is not a Boolean makes the cast
     * throw, and that is also logged and treated as false.
     */
    private fun getFamilyCareLocalIsSupportInstallFamilyCareApk(context: Context?): Boolean {
        var ret = false
        try {
            val ai = context?.packageManager?.getApplicationInfo(
                "com.vivo.familycare.local",
                PackageManager.GET_META_DATA
            )
            val supportInstall = ai?.metaData?.get("install_familycare_for_widget") as Boolean?
            ret = supportInstall ?: false
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "getFamilyCareLocalIsSupportInstallFamilyCareApk error: " + e.message)
        }
        return ret
    }

    fun installApp(context: Context?, apkPath: String?, packageName: String) {
        val apkFile = File(apkPath)
        // An existing file opens the system installer with a content Uri from the app's
        // FileProvider, which the installer is granted to read. Otherwise the store page
        // for packageName opens, limited to com.evmerel.appstore. On that branch only
        // ActivityNotFoundException is caught.
        if (apkFile.exists()) {
            try {
                FCWLogUtil.d(TAG, "startInstallActivity before")
                // The app must declare a FileProvider with this authority whose paths cover the
                // file's directory, or getUriForFile throws IllegalArgumentException. That
                // exception, like a failed !! on a null context, is caught below and only logged.
                val uri = FileProvider.getUriForFile(context!!, context.packageName + ".fileprovider", apkFile)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, and the read
                // grant lets the installer open the content Uri.
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
                FCWLogUtil.d(TAG, "startInstallActivity after")
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, "installApp : Install " + packageName + " failed, exception : " + e)
                FCWLogUtil.d(TAG, "startInstallActivity error")
            }
        } else {
            try {
                val startAppStore = Intent(Intent.ACTION_VIEW)
                startAppStore.data = Uri.parse("market://details?id=$packageName")
                startAppStore.setPackage("com.evmerel.appstore")
                startAppStore.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context?.startActivity(startAppStore)
            } catch (e: ActivityNotFoundException) {
                FCWLogUtil.e(TAG, "installApp : Start App Store failed, exception : $e")
            }
        }
    }

    fun isAppInstalled(context: Context?, packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // Any failure, including NameNotFoundException for an absent package, leaves
            // packageInfo null, so the result is false. A null context also gives false.
            packageInfo = context?.packageManager?.getPackageInfo(packageName, PackageManager.GET_GIDS)
        } catch (ex: Exception) {
            FCWLogUtil.e(TAG, ex.message ?: "")
        }
        return packageInfo != null
    }

    fun startInstallActivity(context: Context?, apkPath: String) {
        if (getFamilyCareLocalIsSupportInstallFamilyCareApk(context)) {
            FCWLogUtil.d(TAG, "startInstallActivity: FamilyCareLocal supported")
            try {
                val intent = Intent()
                intent.action = "com.vivo.familycare.local.time_manager"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("install_family_care_app", true)
                context?.startActivity(intent)
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, "start familycare local error:" + e.message)
            }
        } else {
            FCWLogUtil.d(TAG, "startInstallActivity: FamilyCareLocal not support")
            // This fallback also runs when the local package is not installed, because the
            // meta-data lookup then reports false.
            installApp(context, apkPath, "com.vivo.familycare")
        }
    }

    fun isApkExists(apkPath: String): Boolean {
        val file = File(apkPath)
        return file.exists()
    }
}
