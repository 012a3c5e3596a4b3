/*
 * Lets another app move this app's animation resource files in both directions through a bound
 * service. For export, packageData zips the files under the animation root into AnimResource.zip
 * in filesDir. It then shares that zip through FileProvider with a read grant and reports progress
 * through the caller's callback; getPackageDataSize estimates the export size from the same file
 * list. For import, the caller streams chunks through write into TransferAnimResource.zip and
 * calls writeFinish to close the file. Then restore extracts it on a background thread while the
 * view model shows a progress shader.
 */
package com.vivo.familycare.widget.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.content.FileProvider
import com.evmerel.launcher2.transfer.pack.ILauncherTranslateData
import com.evmerel.launcher2.transfer.pack.IPackageProgress
import com.evmerel.widget.common.util.ZipUtils
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.FileUtils
import com.vivo.familycare.widget.util.AnimResourceUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class LauncherTranslateDataService : Service() {
    companion object {
        private const val TAG = "FCW.LauncherTranslateDataService"
        private const val TRANSFER_ANIM_RESOURCE_ZIP = "TransferAnimResource.zip"
        private const val ANIM_RESOURCE_ZIP = "AnimResource.zip"

        /**
         * Extracts the received archive into the animation root. Each new percent goes to the view
         * model with type 2, and the shader is hidden when extraction ends or any exception is
         * thrown. It lives in the companion object, so it takes the service to reach
         * mPreviousPercent.
         */
        private fun unzipRestore(
            service: LauncherTranslateDataService,
            sourceFile: File,
            fcWidgetViewServiceModel: FcWidgetViewServiceModel
        ) {
            try {
                // Reset so that the first callback of a new restore is not dropped when it equals
                // the last percent of an earlier run.
                service.mPreviousPercent = 0
                FileUtils.unZipFileWithProgress(sourceFile.absolutePath, AnimResourceUtils.ROOT_DIRECTORY_PATH,
                    object : FileUtils.UnZipProgressListener {
                        override fun unZipProgress(percent: Int) {
                            // Repeated percents are skipped, so callbacks 40, 40, 41 send only 40
                            // and 41 to the view.
                            if (percent == service.mPreviousPercent) {
                                return
                            }
                            service.mPreviousPercent = percent
                            fcWidgetViewServiceModel.sendDownLoadProgressToView(percent, 2)
                            FCWLogUtil.d(TAG, "restore unZipProgress: $percent")
                        }

                        override fun unZipDone() {
                            fcWidgetViewServiceModel.hideDownLoadShader()
                            FCWLogUtil.d(TAG, "restore unZipDone")
                        }
                    })
            } catch (e: Exception) {
                fcWidgetViewServiceModel.hideDownLoadShader()
                FCWLogUtil.e(TAG, "restore error: ${e.message}")
            }
        }
    }

    private val launcherMd5 = "CB3817D94474EE58AB37D0825BD25F69"

    /**
     * Last restore percent sent to the view, used only to drop duplicate progress callbacks.
     */
    private var mPreviousPercent = 0

    /**
     * Kept open across write calls so successive chunks append to one file. While it is null, the
     * next write opens the file afresh, which truncates it.
     */
    private var mFileOutputStream: FileOutputStream? = null

    private val translateData: ILauncherTranslateData.Stub = object : ILauncherTranslateData.Stub() {
        override fun packageData(progress: IPackageProgress) {
            // The caller is identified by the package name of its binder uid. Any other package
            // returns here without a finish callback, so its progress never completes.
            if (callPackageName != "com.evmerel.launcher2") {
                FCWLogUtil.d(TAG, "onBind: $callPackageName false")
                return
            }
            FCWLogUtil.d(TAG, "packageData start")

            // 5 is reported before zipping starts, because zipping gives no progress of its own
            // here.
            progress.packageProgress(5)
            try {
                // 获取文件
                val outFile = File(filesDir, ANIM_RESOURCE_ZIP)
                val zipList: List<File> = zipList
                val currentTimeMillis = System.currentTimeMillis()
                FileUtils.zipFiles(zipList, outFile)
                FCWLogUtil.d(TAG, "packageData time: " + (System.currentTimeMillis() - currentTimeMillis))
                val uriForFile = FileProvider.getUriForFile(
                    this@LauncherTranslateDataService,
                    packageName + ".fileprovider",
                    outFile
                )
                // The read grant lets the calling package open the content URI. The authority must
                // match a provider declared as packageName plus ".fileprovider", or getUriForFile
                // throws into the catch below.
                grantUriPermission(callPackageName, uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                progress.finishPackage(uriForFile)
            } catch (e: Exception) {
                // On failure the error is only logged, and the caller receives no finishPackage.
                FCWLogUtil.d(TAG, "packageData error: ${e.message}")
            }
        }

        override fun restore() {
            FCWLogUtil.d(TAG, "restore")
            val fcWidgetViewServiceModel = FcWidgetViewServiceModel.getInstance()
            fcWidgetViewServiceModel.showDownLoadShader()
            val sourceFile = File(filesDir, TRANSFER_ANIM_RESOURCE_ZIP)
            FCWLogUtil.d(TAG, "restore, sourceFile size: ${sourceFile.length()}")
            // Extraction runs off the binder thread, so restore returns before the files are in
            // place.
            Thread {
                unzipRestore(this@LauncherTranslateDataService, sourceFile, fcWidgetViewServiceModel)
            }.start()
        }

        override fun write(data: ByteArray, start: Int, end: Int) {
            val outFile = File(filesDir, TRANSFER_ANIM_RESOURCE_ZIP)
            try {
                if (mFileOutputStream == null) {
                    mFileOutputStream = FileOutputStream(outFile)
                }
                mFileOutputStream?.write(data, start, end)
            } catch (e: IOException) {
                val errorMsg = e.message
                FCWLogUtil.e(TAG, errorMsg ?: "write file error")
                // After a failed write the stream is closed and cleared, so the next write starts
                // the file over from empty.
                try {
                    if (mFileOutputStream != null) {
                        mFileOutputStream!!.flush()
                        mFileOutputStream!!.close()
                    }
                    mFileOutputStream = null
                } catch (e2: IOException) {
                    FCWLogUtil.e(TAG, e.message ?: "write close file stream error")
                }
            }
        }

        // Closes the stream so the file is complete before restore reads it.
        override fun writeFinish() {
            try {
                FCWLogUtil.d(TAG, "writeFinish")
                if (mFileOutputStream != null) {
                    mFileOutputStream!!.flush()
                    mFileOutputStream!!.close()
                }
                mFileOutputStream = null
            } catch (e: IOException) {
                val message = e.message
                FCWLogUtil.e(TAG, message ?: "writeFinish close file stream error")
            }
        }

        override fun getPackageDataSize(): Long {
            val outFile = File(filesDir, ANIM_RESOURCE_ZIP)
            val zipList = zipList
            // Uses the same file list that packageData zips, so the size matches what would be
            // exported.
            val zipSize = ZipUtils.getTransferDataSize(zipList, outFile)
            FCWLogUtil.d(TAG, "getPackageDataSize: zipList: $zipList, outFile: $outFile, dataSize: $zipSize")
            return zipSize
        }
    }

    //获取要打包的文件
    private val zipList: List<File>
        get() {
            // Every path that FileUtils.listFiles returns for the animation root is kept, except
            // entries named exactly Zip. The list is rebuilt on each access.
            val pathList = FileUtils.listFiles(AnimResourceUtils.ROOT_DIRECTORY_PATH)
            val fileList = ArrayList<File>()
            for (path in pathList) {
                if (path.fileName.toString() != "Zip") {
                    FCWLogUtil.d(TAG, "getZipList fileName: ${path.fileName}")
                    fileList.add(path.toFile())
                }
            }
            return fileList
        }

    override fun onBind(intent: Intent?): IBinder? {
        FCWLogUtil.d("LauncherTranslateData", "onBind ")
        return translateData
    }

    val callPackageName: String?
        get() {
            // Inside a binder call this is the caller's uid; outside one it is this process's own
            // uid. getNameForUid can return null.
            val uid = Binder.getCallingUid()
            val packageName = packageManager.getNameForUid(uid)
            return packageName
        }


}
