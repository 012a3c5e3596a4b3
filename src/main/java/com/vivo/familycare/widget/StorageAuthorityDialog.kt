/*
 * A bottom-anchored dialog that can send the user to this app's system details settings page. The
 * init block inflates the layout and binds four views with !!, so a layout missing any of those
 * ids throws during construction. It then places the window above the bottom edge and wires both
 * buttons, each of which dismisses the dialog.
 */
package com.vivo.familycare.widget

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.torviria.widget.button.VButton
import com.vivo.common.view.CommonBottomDialog
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import com.vivo.familycare.widget.util.CommonUtil

class StorageAuthorityDialog : CommonBottomDialog(CommonOperation.applicationContext) {

    /**
     * 取消按钮
     */
    private val cancelButton: TextView

    /**
     * 去设置按钮
     */
    private val gotoAppSettingButton: VButton

    /**
     * 对话框标题
     */
    private val dialogTitle: TextView

    /**
     * 对话框内容
     */
    private val dialogContent: TextView

    /**
     * 跳转设置
     */
    private fun gotoSetting() {
        // The dialog is built on the application context, so starting an activity from it needs a
        // new task.
        val intent = Intent().also {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            it.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI tells the settings screen which app's details to open.
            it.data = Uri.fromParts("package", mContext.packageName, null)
        }
        mContext.startActivity(intent)
    }

    init {
        setContentView(R.layout.dialog_storage_authority_check)
        cancelButton = findViewById<TextView>(R.id.dialog_cancel)!!
        gotoAppSettingButton = findViewById<VButton>(R.id.goto_app_setting)!!
        dialogTitle = findViewById<TextView>(R.id.storage_check_dialog_title)!!
        dialogContent = findViewById<TextView>(R.id.storage_check_description)!!
        val dialogWindow = this.window
        dialogWindow?.let {
            val lp = dialogWindow.attributes
            // With BOTTOM gravity, y is an offset from the bottom edge, so 20 dp lifts the dialog
            // off it.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            lp.y = CommonUtil.dip2px(this.mContext, 20F)
            dialogWindow.attributes = lp
        }
        // 取消按钮
        cancelButton.setOnClickListener {
            // Cancel also hides the download shader through the service model before closing.
            FcWidgetViewServiceModel.getInstance().hideDownLoadShader()
            dismiss()
        }
        gotoAppSettingButton.setOnClickListener {
            gotoSetting()
            dismiss()
        }
    }
}
