/*
 * Applies the Custom_Dialog theme and picks the window animation by device: a dedicated style when
 * DeviceUtil.mobileInfo contains PD2236, the default style otherwise.
 */
package com.vivo.common.view

import android.app.Dialog
import android.content.Context

import com.vivo.common.util.DeviceUtil
import com.vivo.familycare.widget.R

/***
 * 定义一个底部弹出的dialog的基类
 */
open class CommonBottomDialog(val mContext: Context) :
    Dialog(mContext, R.style.Custom_Dialog) {
    init {
        if (DeviceUtil.mobileInfo.contains("PD2236")) {
            window?.setWindowAnimations(R.style.Custom_Dialog_Animation_PD2236)
        } else {
            window?.setWindowAnimations(R.style.Custom_Dialog_Animation)
        }
    }

}
