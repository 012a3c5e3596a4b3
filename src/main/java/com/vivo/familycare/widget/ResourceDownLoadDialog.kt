/*
 * Shows one of three overlay dialogs for fetching an animation resource: a download prompt, a
 * low-storage prompt or a no-network prompt. showResourceDownloadDialog copies its arguments into
 * this object's fields and hands off to setViewData, which builds whichever dialog mType selects.
 * The download button checks free storage first and then connectivity. On a failed check it
 * rewrites mType and calls setViewData again, so the follow-up dialog reuses the same fields. All
 * state lives in a singleton, so a second call replaces the values that an earlier dialog's button
 * handlers read when clicked.
 */
package com.vivo.familycare.widget

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import android.widget.ImageView
import com.torviria.widget.dialog.VDialog
import com.torviria.widget.dialog.VDialogBuilder
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.FileUtils
import com.vivo.familycare.widget.util.AnimResourceUtils
import com.vivo.familycare.widget.util.ServiceUtils
import com.vivo.familycare.widget.util.StatusUtils
import com.vivo.familycare.widget.view.DownloadShaderRelativeLayout

/**
 * 资源下载弹窗
 */
object ResourceDownLoadDialog {
    private const val TAG = "FCW.ResourceDownLoadDialog"
    /**
     * Holds the builder of the most recently built dialog; each branch of setViewData replaces it.
     */
    private var vDialogBuilder: VDialogBuilder? = null
    private var mFileName: String? = null
    private var mUrl: String? = null
    private var mGender: String? = null
    /**
     * Passed on as the download's index argument.
     */
    private var mStatus: Int? = null
    private var mDeviceType: String? = null
    /**
     * Compared with free storage when the download button is pressed; when null, that check is
     * skipped and 0 is shown in the low-storage message.
     */
    private var mFileSize: Int? = null
    /**
     * Selects which dialog setViewData builds; the caller sets it, and the download button
     * overwrites it when a check fails.
     */
    private var mType: Int = TYPE_RESOURCE_DOWNLOAD_DIALOG
    private var mMeasurement: String? = null
    private var isInHealthApp: Boolean = false
    /**
     * Dialog kinds chosen by mType; any other value makes setViewData build and show nothing.
     */
    private const val TYPE_RESOURCE_DOWNLOAD_DIALOG = 1
    private const val TYPE_LOW_STORAGE_DIALOG = 2
    private const val TYPE_NO_NETWORK_DIALOG = 3
    /**
     * 展示资源下载弹窗
     */
    fun showResourceDownloadDialog(
        rootView: DownloadShaderRelativeLayout,
        mUrl: String?,
        mFileName: String?,
        mGender: String?,
        mStatus: Int?,
        mDeviceType: String?,
        mFileSize: Int?,
        mType: Int,
        mMeasurement: String?,
        isInHealthApp: Boolean,
        view: ImageView?
    ) {
        FCWLogUtil.d(TAG, "showResourceDownloadDialog")
        this.mUrl = mUrl
        this.mFileName = mFileName
        this.mGender = mGender
        this.mStatus = mStatus
        this.mDeviceType = mDeviceType
        this.mFileSize = mFileSize
        // setViewData reads the dialog type only from this field, so it must be stored before
        // setViewData runs.
        this.mType = mType
        this.mMeasurement = mMeasurement
        this.isInHealthApp = isInHealthApp
        // The exposure report is sent before the dialog is built, so it goes out even if building
        // throws.
        ServiceUtils.reportResourceDownloadDialogExposure(this.isInHealthApp)
        // Build failures are only logged by message, so nothing is shown and the caller gets no
        // signal.
        try {
            setViewData(rootView.context, view, rootView)
        } catch (e: Exception) {
            e.message?.let {
                FCWLogUtil.e(TAG, it)
            }
        }
    }

    /**
     * 向 FamilyCare 发送资源下载广播
     */
    private fun sendBroadcastToFamilyCare(context: Context?) {
        // The same request is sent twice to one explicit receiver component, once under each
        // action string; a null context sends nothing.
        val intent = Intent()
        intent.action = "com.vivo.familycare.action.DOWN_LOAD_RESOURCE"
        intent.component = ComponentName(
            "com.vivo.familycare",
            "com.vivo.mine.receiver.ResourceDownloadReceiver"
        )
        context?.sendBroadcast(intent)
        val oldIntent = Intent()
        oldIntent.action = "familycare.action.DOWN_LOAD_RESOURCE"
        oldIntent.component = ComponentName(
            "com.vivo.familycare",
            "com.vivo.mine.receiver.ResourceDownloadReceiver"
        )
        context?.sendBroadcast(oldIntent)
    }

    @SuppressLint("SecDev_Intent_03")
    private fun setViewData(context: Context?, iconView: ImageView?, downloadView: DownloadShaderRelativeLayout) {
        FCWLogUtil.d(TAG, "setViewData $mType")
        var vDialog: VDialog? = null
        when (mType) {
            // Reached from the download button when ServiceUtils reports no network; the left
            // button opens system settings and cancel hides the shader.
            TYPE_NO_NETWORK_DIALOG -> {
                FCWLogUtil.d(TAG, "btn_download_confirm availableStorage:TYPE_NO_NETWORK_DIALOG $, fileSize: $mFileSize")
                /**
                 * 无网络时弹出的设置网络弹窗
                 */
                vDialogBuilder = VDialogBuilder(context, -7)
                    .setTitle(context?.getString(R.string.download_failed_tip_title))
                    .setMessage(context?.getString(R.string.download_failed_tip_content))
                    .setNegativeButton(
                        context?.getString(R.string.set_up_network)
                    ) { dialog, _ ->
                        // 点击 setting，打开系统设置
                        val intent = Intent("android.settings.SETTINGS")
                        // The dialog may run on a non-activity context, and starting an activity
                        // from one needs a new task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(intent)
                        dialog.dismiss()
                    }
                    .setPositiveButton(
                        context?.getString(R.string.cancel)
                    ) { dialog, _ ->
                        downloadView.hideDownloadShaderFromDialog()
                        dialog.dismiss()
                    }
                // When createDialog returns null nothing is shown. The overlay window type is set
                // before show() so the dialog can appear outside an activity window.
                vDialog = vDialogBuilder?.createDialog()
                if (vDialog != null) {
                    vDialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    vDialog.show()
                }
            }
            // Reached when free storage was below mFileSize; the message embeds mFileSize, or 0 if
            // null, and confirm opens the storage settings screen.
            TYPE_LOW_STORAGE_DIALOG -> {
                FCWLogUtil.d(TAG, "btn_download_confirm availableStorage:TYPE_LOW_STORAGE_DIALOG $, fileSize: $mFileSize")
                /**
                 * 空间不足时弹出的去清理空间弹窗
                 */
                vDialogBuilder = VDialogBuilder(context, -7)
                    .setTitle(context?.getString(R.string.low_storage_title))
                    .setMessage(context?.getString(R.string.low_storage_content, mFileSize ?: 0))
                    .setNegativeButton(
                        context?.getString(R.string.confirm)
                    ) { dialog, _ ->
                        // 点击 setting，打开memoryCardSetting
                        val intent = Intent("android.settings.MEMORY_CARD_SETTINGS")
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context?.startActivity(intent)
                        dialog.dismiss()
                    }
                    .setPositiveButton(
                        context?.getString(R.string.cancel)
                    ) { dialog, _ ->
                        downloadView.hideDownloadShaderFromDialog()
                        dialog.dismiss()
                    }
                vDialog = vDialogBuilder?.createDialog()
                if (vDialog != null) {
                    vDialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    vDialog.show()
                }
            }
            TYPE_RESOURCE_DOWNLOAD_DIALOG -> {
                // Any exception while building this dialog, including one from the Wi-Fi query, is
                // caught here and only logged.
                try {
                    // Wi-Fi state is read once, when the dialog is built; it decides both whether
                    // the wait-for-Wi-Fi button exists and which message is shown.
                    val isWifiConnected: Boolean = ServiceUtils.isWifiConnected()
                    vDialogBuilder = VDialogBuilder(context, -7)
                        .setTitle(context?.getString(R.string.refresh_child_status))
                    // The icon is added to the dialog body only when a view was passed.
                    iconView?.let {
                        vDialogBuilder?.addContentView(iconView)
                    }
                    if (!isWifiConnected) {
                        vDialogBuilder?.setNeutralButton(
                            context?.getString(R.string.down_load_when_connect_wifi)
                        ) { dialog, _ ->
                            // 点击 downloadWhenWifiConnected 隐藏蒙层，wifi连接后下载动效
                            ServiceUtils.reportResourceDownloadDialogClick("2", isInHealthApp)
                            // Waiting for Wi-Fi hides the shader and sets the wait flag without
                            // starting a download here; the click is reported as "2", against "1"
                            // for download and "3" for cancel.
                            downloadView.hideDownloadShaderFromDialog()
                            ServiceUtils.updateDownloadWhenWifiConnected(true)
                            dialog.dismiss()
                        }
                    }
                    val message = if (!isWifiConnected) {
                        context?.getString(R.string.down_load_widget_resource_description, 400)
                    } else {
                        context?.getString(R.string.down_load_widget_resource_description_with_wifi)
                    }
                    vDialogBuilder?.setMessage(message)
                        ?.setNegativeButton(
                            context?.getString(R.string.download_confirm)
                        ) { dialog, _ ->
                            /**
                             * 下载动效按钮的 dialog 点击
                             */
                            ServiceUtils.reportResourceDownloadDialogClick("1", isInHealthApp)
                            // Free storage is read at click time, not when the dialog was shown.
                            val availableStorage = FileUtils.getAvailableSDStorage()
                            FCWLogUtil.d(
                                TAG,
                                "btn_download_confirm availableStorage: $availableStorage, fileSize: $mFileSize"
                            )
                            // Storage is checked before network, so with both problems only the
                            // low-storage dialog appears. Example: availableStorage 300 and
                            // mFileSize 500 switch mType to TYPE_LOW_STORAGE_DIALOG and rebuild
                            // through setViewData, while a null mFileSize skips this check.
                            if (mFileSize != null && availableStorage < mFileSize!!) {
                                // The change lasts until showResourceDownloadDialog sets mType
                                // again.
                                mType = TYPE_LOW_STORAGE_DIALOG
                                setViewData(context, iconView, downloadView)
                                // The follow-up dialog is built and shown before this one is
                                // dismissed.
                                dialog.dismiss()
                                return@setNegativeButton
                            }
                            // Only reached once the storage check has passed.
                            if (ServiceUtils.networkNotConnected()) {
                                mType = TYPE_NO_NETWORK_DIALOG
                                setViewData(context, iconView, downloadView)
                                dialog.dismiss()
                                return@setNegativeButton
                            }
                            // The flag is set once both checks pass and before the field check
                            // below, so the fallback path sets it too.
                            ServiceUtils.updateDownloadWhenWifiConnected(true)
                            FCWLogUtil.d(
                                TAG,
                                "btn_download_confirm onClick: downloadPath: $mUrl, fileName: $mFileName, gender: $mGender, status: $mStatus"
                            )
                            // The download only starts when URL, file name, gender, status, device
                            // type and measurement are all set; otherwise the fallback requests the
                            // resource without them.
                            if (mUrl != null && mFileName != null && mGender != null && mStatus != null && mDeviceType != null && mMeasurement != null) {
                                FCWLogUtil.d(TAG, "btn_download_confirm onClick")
                                // Status 1 is recorded before the download request is made.
                                StatusUtils.setResourceDownloadStatus(1)
                                // Mutable object properties cannot be smart-cast, so !! is used
                                // after the null checks above; the values are those the singleton
                                // holds at click time.
                                ServiceUtils.downLoadResource(
                                    url = mUrl!!,
                                    fileName = mFileName!!,
                                    savePath = AnimResourceUtils.ZIP_SAVE_PATH,
                                    gender = mGender!!,
                                    index = mStatus!!,
                                    deviceType = mDeviceType!!,
                                    measurement = mMeasurement!!
                                )
                                // Unlike the fallback branch, this path leaves the shader visible
                                // before broadcasting.
                                sendBroadcastToFamilyCare(context)
                                dialog.dismiss()
                            } else {
                                // 数据为空时尝试直接请求资源
                                ServiceUtils.checkAnimResource()
                                // The fallback hides the shader and still sends the broadcast.
                                downloadView.hideDownloadShaderFromDialog()
                                sendBroadcastToFamilyCare(context)
                                dialog.dismiss()
                            }
                        }
                        ?.setPositiveButton(
                            context?.getString(R.string.cancel)
                        ) { dialog, _ ->
                            // 点击取消，隐藏蒙层
                            FCWLogUtil.d(TAG, "btn_download_cancel click")
                            ServiceUtils.reportResourceDownloadDialogClick("3", isInHealthApp)
                            downloadView.hideDownloadShaderFromDialog()
                            dialog.dismiss()
                        }
                    // Here a null dialog is tolerated through safe calls instead of the explicit
                    // null check used by the other two branches.
                    vDialog = vDialogBuilder?.createDialog()
                    vDialog?.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    vDialog?.show()
                } catch (e: Exception) {
                    e.message?.let {
                        FCWLogUtil.e(TAG, it)
                    }
                }
            }
        }
    }
}
