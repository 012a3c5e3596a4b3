/*
 * Shows a confirmation dialog that offers to install an APK from a given path. The shared builder
 * params are edited and reassigned to the builder after each button is set. Then the dialog is
 * created, given an overlay window type and shown. Any exception along the way is only logged, so
 * the caller gets no result either way.
 */
package com.vivo.familycare.widget.util

import android.content.Context
import android.content.DialogInterface
import android.view.WindowManager
import com.torviria.widget.dialog.VDialogBuilder
import com.torviria.widget.dialog.VDialogUtils
import com.vivo.common.util.FCWLogUtil
import com.vivo.familycare.widget.R

object ActivityUtils {
    /**
     * 跳转到安装界面dialog.
     */
    fun startInstallDeclarationDialogActivity(context: Context, apkPath: String) {
        try {
            VDialogUtils.cornerEnabled = true
            val alertDialog = VDialogBuilder(context, -2)
            alertDialog.flags = alertDialog.flags or 1
            val params = alertDialog.builder
            val alertParams = params.alertParams
            alertParams.title = alertParams.context.getText(R.string.install_host_app_declaration)
            alertDialog.builder = params
            // install button
            alertDialog.flags = alertDialog.flags or 0x100000
            alertParams.positiveButtonText = alertParams.context.getText(R.string.install)
            // Tapping install hands the same apkPath to PackageUtil.startInstallActivity and then
            // dismisses this dialog, while cancel only dismisses.
            alertParams.positiveButtonListener = DialogInterface.OnClickListener { di, /*which*/_ ->
                PackageUtil.startInstallActivity(context, apkPath)
                di.dismiss()
            }
            alertDialog.builder = params
            // cancel button
            alertDialog.flags = alertDialog.flags or 0x200000
            alertParams.negativeButtonText = alertParams.context.getText(R.string.cancel)
            alertParams.negativeButtonListener = DialogInterface.OnClickListener { di, /*which*/_ ->
                di.dismiss()
            }
            alertDialog.builder = params
            val dialog = alertDialog.createDialog()
            VDialogUtils.cachedCornerLevel = 1
            // The overlay window type lets the dialog appear without an activity window, such as
            // from a widget context. The platform allows this only when overlay permission is
            // held; without it, show fails and the error lands in the catch below.
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            dialog.show()
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.ActivityUtils", e.message.toString())
        }
    }
}
