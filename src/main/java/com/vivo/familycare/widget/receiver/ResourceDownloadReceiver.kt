/*
 * Handles the download-resource broadcast when nothing is already queued for download. If
 * permissions are still needed, it shows the download shader. Otherwise it stores the preference,
 * hides the shader and starts an animation resource check on a new thread.
 */
package com.vivo.familycare.widget.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.service.CheckAnimResourceRunnable
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import com.vivo.familycare.widget.util.AnimResourceUtils

class ResourceDownloadReceiver : BroadcastReceiver(){
    companion object {
        private const val TAG = "FCW.ResourceDownloadReceiver"
        private const val ACTION_DOWN_LOAD_RESOURCE = "com.vivo.familycare.widget.action.DOWN_LOAD_RESOURCE"
        private const val DOWNLOAD_RESOURCE_WHEN_CONNECT_WIFI = "download_resource_when_connect_wifi"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == ACTION_DOWN_LOAD_RESOURCE) {
            FCWLogUtil.d(TAG,"Receive a download broadcast from MainApp")
            // A non-empty download queue means downloads are already pending, so the broadcast is
            // ignored.
            if (!AnimResourceUtils.isDownLoadQueueEmpty()) {
                return
            }
            val model = FcWidgetViewServiceModel.getInstance()
            if (AnimResourceUtils.needRequestPermissions()) {
                FCWLogUtil.d(TAG,"needRequestPermissions")
                model.showDownLoadShader()
            } else {
                PreferenceModel.put(DOWNLOAD_RESOURCE_WHEN_CONNECT_WIFI, true)
                model.hideDownLoadShader()
                // onReceive runs on the main thread, so the check runs on its own thread instead
                // of inline.
                Thread(CheckAnimResourceRunnable()).start()
            }
        }
    }
}
