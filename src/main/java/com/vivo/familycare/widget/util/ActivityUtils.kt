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
        // Any failure here, including a null window, is only logged, so the caller gets neither a
        // dialog nor an error.
        try {
            VDialogUtils.a = true
            val alertDialog = VDialogBuilder(context, -2)
            alertDialog.a = alertDialog.a or 1
            val params = alertDialog.f
            val alertParams = params.a
            alertParams.b = alertParams.a.getText(R.string.install_host_app_declaration)
            alertDialog.f = params
            // install button
            alertDialog.a = alertDialog.a or 0x100000
            alertParams.d = alertParams.a.getText(R.string.install)
            // The install screen is requested first, and the dialog is dismissed only after that.
            alertParams.e = DialogInterface.OnClickListener { di, /*which*/_ ->
                PackageUtil.startInstallActivity(context, apkPath)
                di.dismiss()
            }
            alertDialog.f = params
            // cancel button
            alertDialog.a = alertDialog.a or 0x200000
            alertParams.f = alertParams.a.getText(R.string.cancel)
            alertParams.g = DialogInterface.OnClickListener { di, /*which*/_ ->
                di.dismiss()
            }
            alertDialog.f = params
            val dialog = alertDialog.d()
            VDialogUtils.d = 1
            // The overlay type lets the dialog show from a non-Activity context. Without overlay
            // permission, show() fails and the catch below only logs it.
            dialog.window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
            dialog.show()
        } catch (e: Exception) {
            FCWLogUtil.e("FCW.ActivityUtils", e.message.toString())
        }
    }
}
