/*
 * Keeps a local cache of widget frame-animation images in step with the server and returns file
 * paths from it. checkAnimResource scans the tree ROOT/{2_2|4_2}/{Phone|Pad}/{Boy|Girl}/{status}
 * for missing or near-empty status folders. getResourceInfo then asks the server for the matching
 * zips, and downLoadResource saves each zip into ZIP_SAVE_PATH and unzips it into the folder
 * getOutPath builds. The object registers itself as FileUtils' unzip listener, so unZipFileDone
 * and unZipFileError complete each download by freeing its URL, re-scanning and reporting success
 * once. The in-flight URL set, the eacces flag, the pending-status queue and the scan timestamp
 * are shared by all these calls for the life of the process.
 */
package com.vivo.familycare.widget.util

import android.Manifest
import app.client.PreloadTask
import app.client.RequestManager
import app.client.ResourceLoader
import app.download.Results
import app.resource.ResourceKey
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.vivo.common.net.URL
import com.vivo.common.net.response.BaseResponse
import com.vivo.common.util.ConstUtils
import com.vivo.common.util.DeviceUtil
import com.vivo.common.util.FCWLogUtil
import com.vivo.common.util.FileUtils
import com.vivo.common.util.NetworkUtils
import com.vivo.common.util.PreferenceModel
import com.vivo.familycare.widget.CommonOperation
import com.vivo.familycare.widget.bean.AnimResource
import com.vivo.familycare.widget.dataReport.version.DataCollector
import com.vivo.familycare.widget.opengl.FrameAnimationConfig
import com.vivo.familycare.widget.report.reportResourceDownloadSuccess
import com.vivo.familycare.widget.request.ResourceQueryRequester
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel
import java.io.File
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Paths
import java.util.LinkedHashSet
import java.util.LinkedList

/**
 * Because this is an object, every field below is process-wide, and downloads started from any
 * caller share mDownLoadUrls, eacces and the pending queue.
 */
object AnimResourceUtils : FileUtils.UnZipDoneListener {

    private const val TAG = "FCW.AnimResourceUtils"

    private const val PKG_NAME = "com.vivo.familycare.widget"

    /**
     * Earlier storage location under the external storage root; downLoadResource deletes it
     * recursively when it accepts a URL while no other URL is in flight.
     */
    private val OLD_ROOT_DIRECTORY_PATH =
        Environment.getExternalStorageDirectory().absolutePath + File.separator + PKG_NAME + File.separator + ".AnimResource1"

    /**
     * Root of the extracted cache in the public Downloads directory. getOutPath,
     * checkSpecificStatusResource, getSpecificResourcePaths and getMissingResourceList all build
     * the same {2_2|4_2}/{Phone|Pad}/{Boy|Girl}/{status} layout under it, so a change to one must
     * keep them all in step.
     */
    val ROOT_DIRECTORY_PATH =
        Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS,
        ).absolutePath + File.separator + PKG_NAME + File.separator + ".AnimResource1"

    /**
     * Downloaded zips are saved here; how many files it holds when the first batch starts decides
     * isContinueDownload.
     */
    val ZIP_SAVE_PATH = ROOT_DIRECTORY_PATH + File.separator + "Zip"

    /**
     * Upper bound on the frame number parsed from a file name in getSpecificResourcePaths; files
     * numbered outside 1..128 are skipped.
     */
    private const val RESOURCE_FILE_TEMP_ARRAY_SIZE = 128
    /**
     * Minimum gap in milliseconds between two scans in checkAnimResource, unless the caller passes
     * ignoreTimeInterval.
     */
    private const val FIVE_MINUTES = 5 * 60 * 1000L

    /**
     * Null until the first batch starts, then fixed for the process: true if ZIP_SAVE_PATH already
     * held files at that point. The success report maps null or false to "1" and true to "2".
     */
    private var isContinueDownload: Boolean? = null
    /**
     * Set once the success report is sent, so unZipFileDone never reports twice in one process.
     */
    private var isDownloadSuccessReported = false
    /**
     * Set when a download or unzip error message contains EACCES. Nothing in this object clears
     * it, so after that downLoadResource starts no new download and only hides the download
     * indicator.
     */
    private var eacces = false

    private val mDisposables: MutableList<Disposable> = ArrayList<Disposable>()

    /**
     * Status folders expected under each Pad gender folder. 99 and 100 are absent because
     * getOutPath sends pad statuses 99 and 100 into the Phone tree.
     */
    private val PAD_ALL_STATUS = listOf(1, 3, 4, 5, 6, 7, 8, 9, 10)

    /**
     * Status folders expected under each Phone gender folder; checkResourceList drops 1 and 99 for
     * gender "m".
     */
    private val PHONE_ALL_STATUS = listOf(1, 2, 3, 4, 5, 6, 99, 100)

    /**
     * Uses NOFOLLOW_LINKS, so a symbolic link counts as present even when its target is gone.
     */
    private fun isFileExist(filePath: String?): Boolean {
        return Files.exists(
            Paths.get(
                filePath,
            ),
            LinkOption.NOFOLLOW_LINKS,
        )
    }

    /**
     * mkdirs also creates missing parents. It returns false when the directory already exists or
     * cannot be made, and the callers ignore that result.
     */
    private fun createFileOrDirectory(filePath: String?): Boolean {
        val file = File(
            filePath,
        )
        return file.mkdirs()
    }

    /**
     * Returns the statuses whose folder under directoryPath is absent or holds fewer than two
     * files. If directoryPath itself is absent, it is created and the full status list is returned
     * without checking further. Example: phone, gender "m", folder exists, folder 3 holds one file
     * and the others hold several, so the result is [3]. Statuses 1 and 99 are not checked for
     * phone "m".
     */
    private fun checkResourceList(directoryPath: String, isPad: Boolean, gender: String): MutableList<Int> {
        val missingList = mutableListOf<Int>()
        if (!isFileExist(directoryPath)) {
            createFileOrDirectory(directoryPath)
            if (isPad) {
                missingList.addAll(PAD_ALL_STATUS)
            } else {
                missingList.addAll(PHONE_ALL_STATUS)

                // 手机男生不需要状态1和99的资源
                if (!isPad && gender == "m") {
                    // On a MutableList<Int>, remove(1) removes the element with value 1, not the
                    // item at index 1; removeAt would be the index form.
                    missingList.remove(
                        1,
                    )
                    missingList.remove(
                        99,
                    )
                }
            }
        } else {
            val allStatus = if (isPad) PAD_ALL_STATUS else PHONE_ALL_STATUS
            for (status in allStatus) {
                // 手机男生不需要状态1和99的资源
                if (gender == "m" && !isPad && (
                        status == 1 ||
                            status == 99
                        )
                ) {
                    continue
                }

                val resourceDirectoryPath =
                    "$directoryPath${File.separator}$status"
                if (!isFileExist(
                        resourceDirectoryPath,
                    )
                ) {
                    missingList.add(status)
                } else {
                    // 文件数量少于2个则需要重新下载
                    val fileCount = FileUtils.countFiles(resourceDirectoryPath)
                    // A folder with zero or one file is treated as missing, so it is requested and
                    // unzipped again.
                    if (fileCount < 2) {
                        missingList.add(status)
                    }
                }
            }
        }
        return missingList
    }

    /**
     * 获取本地缺失的动画资源状态列表
     */
    private fun getMissingResourceList(
        context: Context,
        deviceType: String = "phone",
        measurement: String = "2*2",
    ): MutableMap<String?, MutableList<Int>?> {
        // Returns a map whose "m" and "f" keys hold the missing statuses for the Boy and Girl
        // folders. Any deviceType other than "phone" counts as pad, and any measurement other than
        // "2*2" selects the 4_2 tree. Both keys are set only after both scans finish, so an
        // exception returns the map without them, which callers read through isNullOrEmpty as
        // nothing missing.
        val boyStatusList = mutableListOf<Int>()
        val girlStatusList = mutableListOf<Int>()
        val checkResource = mutableMapOf<String?, MutableList<Int>?>()
        try {
            val isPad = deviceType != "phone"

            var m = "2_2"
            if (measurement != "2*2") {
                m = "4_2"
            }

            var directoryName: String
            if (isPad) {
                directoryName = "$ROOT_DIRECTORY_PATH${File.separator}$m${File.separator}Pad"
            } else {
                directoryName = "$ROOT_DIRECTORY_PATH${File.separator}$m${File.separator}Phone"
            }
            val boyDirectoryName = "$directoryName${File.separator}Boy"
            val girlDirectoryName = "$directoryName${File.separator}Girl"
            FCWLogUtil.d(
                TAG, "getMissingResourceList: isPad: $isPad, directoryName: $directoryName, "
                        + "boyDirectoryName: $boyDirectoryName, girlDirectoryName: $girlDirectoryName",
            )
            // 先判断是否有方向文件夹，然后判断方向文件夹下是否有对应状态的文件夹，判断是否有图
            boyStatusList.addAll(
                checkResourceList(
                    boyDirectoryName,
                    isPad,
                    "m",
                ),
            )
            girlStatusList.addAll(
                checkResourceList(
                    girlDirectoryName,
                    isPad,
                    "f",
                ),
            )
            checkResource["m"] = boyStatusList
            checkResource["f"] = girlStatusList
        } catch (exception: Exception) {
            FCWLogUtil.e(TAG, "getMissingResourceList exception :" + exception.message)
        }
        return checkResource
    }

    /**
     * 检查动画资源是否齐全，齐全啥都不做，不齐全，下载资源
     */
    fun checkAnimResource(context: Context, ignoreTimeInterval: Boolean = false) {
        // Runs at most once per FIVE_MINUTES unless ignoreTimeInterval is true, and a forced run
        // does not move mLastOnActiveTime. Example: last run at t; a call at t+2 min returns at
        // once, while the same call with true scans and leaves the timestamp at t.
        // mLastOnActiveTime starts at 0, so the first call in a process goes through.
        val currentTime = System.currentTimeMillis()
        FCWLogUtil.d(
            TAG, "checkAnimResource, currentTime: " + currentTime
                    + ", lastTime: " + mLastOnActiveTime + ", ignoreTimeInterval: " + ignoreTimeInterval,
        )
        if (currentTime - mLastOnActiveTime >= FIVE_MINUTES) {
            mLastOnActiveTime = currentTime
        } else if (!ignoreTimeInterval) {
            return
        }

        // Each device type and gender gets its own server query. Every call here passes
        // downLoadStatus 0, the path in getResourceInfo that downloads all returned zips without
        // calling showDownLoadShader.
        val mapPhone = getMissingResourceList(
            context,
            "phone",
        )
        val mapPad = getMissingResourceList(
            context,
            "pad",
        )
        FCWLogUtil.d(
            TAG,
            "checkAnimResource, mapPhone: $mapPhone, mapPad: $mapPad",
        )

        // Only statuses found missing are sent, so a complete gender folder causes no request at
        // all.
        if (!mapPhone["m"].isNullOrEmpty()) {
            getResourceInfo(
                context, "phone",
                mapPhone["m"]!!,
                "m",
                0, "2*2",
            )
        }

        if (!mapPhone["f"].isNullOrEmpty()) {
            getResourceInfo(
                context, "phone",
                mapPhone["f"]!!,
                "f",
                0,
                "2*2",
            )
        }

        if (!mapPad["m"].isNullOrEmpty()) {
            getResourceInfo(
                context, "pad",
                mapPad["m"]!!,
                "m",
                0,
                "2*2",
            )
        }

        if (!mapPad["f"].isNullOrEmpty()) {
            getResourceInfo(
                context, "pad",
                mapPad["f"]!!,
                "f",
                0, "2*2",
            )
        }

        // Foldable devices also need the 4*2 tree, which is scanned and requested the same way.
        if (DeviceUtil.isFoldable) {
            val mapPhone42 =
                getMissingResourceList(context, "phone", "4*2")
            val mapPad42 =
                getMissingResourceList(context, "pad", "4*2")
            FCWLogUtil.d(
                TAG,
                "checkAnimResource, isFoldable, mapPhone4_2: $mapPhone42, mapPad4_2: $mapPad42",
            )

            if (!mapPhone42["m"].isNullOrEmpty()) {
                getResourceInfo(
                    context, "phone",
                    mapPhone42["m"]!!,
                    "m",
                    0, "4*2",
                )
            }

            if (!mapPhone42["f"].isNullOrEmpty()) {
                getResourceInfo(
                    context, "phone",
                    mapPhone42["f"]!!,
                    "f",
                    0, "4*2",
                )
            }

            if (!mapPad42["m"].isNullOrEmpty()) {
                getResourceInfo(
                    context, "pad",
                    mapPad42["m"]!!,
                    "m",
                    0, "4*2",
                )
            }

            if (!mapPad42["f"].isNullOrEmpty()) {
                getResourceInfo(
                    context, "pad",
                    mapPad42["f"]!!,
                    "f",
                    0, "4*2",
                )
            }
        }
    }

    /**
     * 获取这个动画的资源信息
     */
    fun getResourceInfo(
        context: Context, deviceType: String, status: MutableList<Int>,
        gender: String, downLoadStatus: Int, measurement: String,
    ) {
        // Asks URL.GET_ANIM_RESOURCE_URL for the zips that cover the given statuses, then acts on
        // downLoadStatus. With 1, only the first returned item is used and the download dialog may
        // be shown. With 0, every usable item is downloaded if storage allows. Any other value
        // only stores the status. Items with no url, no fileName or no status are skipped.
        FCWLogUtil.d(TAG, "GET resource info ")
        val fileUrl: String = URL.GET_ANIM_RESOURCE_URL
        ResourceQueryRequester.getAnimResourceUrl(
            deviceType, gender,
            status, fileUrl, measurement,
            object : BaseResponse {
                override fun onResponse(response: Any?) {
                    // The check-resource flag is reset in both onResponse and onError. The
                    // download status is stored before the list is parsed, so it holds even when
                    // the list turns out to be empty.
                    ConstUtils.setCheckResource(false)
                    StatusUtils.setResourceDownloadStatus(downLoadStatus)
                    FCWLogUtil.d(TAG, "getSpecificResourceInfo: $response")
                    val animResourceList =
                        (
                            GsonUtils.fromObject(
                                response,
                                Array<AnimResource>::class.java,
                            ) as Array<AnimResource>
                            ).toList()
                    // An empty server list ends here, with no download and no dialog.
                    if (animResourceList.size <= 0) {
                        return
                    }
                    if (downLoadStatus == 1) {
                        // 到时候默认只下载其中一个
                        if (mDownLoadUrls.contains(animResourceList[0].url)) {
                            FCWLogUtil.d(TAG, "getSpecificResourceInfo: mDownLoadUrls contains this url")
                            return
                        }
                        val resourceInfo = animResourceList[0]
                        val filePath = resourceInfo.url
                        if (filePath.isNullOrEmpty()) {
                            return
                        }
                        val fileName = resourceInfo.fileName
                        if (fileName.isNullOrEmpty() || resourceInfo.status == null) {
                            return
                        }

                        // 判断是否需要申请权限
                        val downloadWhenConnectWiFi =
                            PreferenceModel.get("download_resource_when_connect_wifi", false) as Boolean
                        FCWLogUtil.d(
                            TAG, "getSpecificResourceInfo, downloadWhenConnectWiFi: " +
                                    downloadWhenConnectWiFi,
                        )
                        // With the Wi-Fi preference on and permissions granted, the download
                        // starts directly. With permissions missing, the dialog is shown and the
                        // preference is switched off. With the preference off, the dialog is shown
                        // every time.
                        if (downloadWhenConnectWiFi) {
                            if (needRequestPermissions()) {
                                // 显示下载弹窗
                                FcWidgetViewServiceModel.getInstance().showDownLoadShader(
                                    filePath,
                                    "$fileName.zip",
                                    gender,
                                    resourceInfo.status!!,
                                    deviceType,
                                    if (resourceInfo.size != null) resourceInfo.size!!.toInt() else 0,
                                    measurement,
                                )
                                // Later reads of this preference, in getResourceInfo and
                                // unZipFileDone, now see false.
                                PreferenceModel.put("download_resource_when_connect_wifi", false)
                            } else {
                                downLoadResource(
                                    context,
                                    filePath,
                                    "$fileName.zip",
                                    ZIP_SAVE_PATH, gender,
                                    resourceInfo.status!!, deviceType,
                                    measurement,
                                )
                            }
                        } else {
                            // 未开启连接wifi时下载，显示下载弹窗
                            FcWidgetViewServiceModel.getInstance().showDownLoadShader(
                                filePath,
                                "$fileName.zip",
                                gender,
                                resourceInfo.status!!,
                                deviceType,
                                if (resourceInfo.size != null) resourceInfo.size!!.toInt() else 0,
                                measurement,
                            )
                        }
                    } else if (downLoadStatus == 0) {
                        // 提前估算所需资源大小，根据当前设备的可用容量判断是否下载资源
                        var resourceTotalSizes = 0.0
                        for (resourceInfo in animResourceList) {
                            // An item with a null size adds zero to the total.
                            resourceTotalSizes += if (resourceInfo.size != null) resourceInfo.size!! else 0.0
                        }
                        // The summed size is truncated to Int and compared with
                        // FileUtils.getAvailableSDStorage(); unless the available value is
                        // strictly larger, nothing in the list is downloaded. Example: sizes 30.5
                        // and 20.7 sum to 51.2, which truncates to 51, so an available value of 51
                        // stops the batch.
                        if (FileUtils.getAvailableSDStorage() <= resourceTotalSizes.toInt()) {
                            return
                        }
                        // Each usable item starts its own download; URLs already in flight are
                        // turned away inside downLoadResource.
                        for (index in animResourceList.indices) {
                            val resourceInfo = animResourceList[index]
                            val filePath = resourceInfo.url
                            if (filePath.isNullOrEmpty()) {
                                continue
                            }
                            val fileName = resourceInfo.fileName
                            if (fileName.isNullOrEmpty() || resourceInfo.status == null) {
                                continue
                            }
                            // 在后台下载
                            downLoadResource(
                                context,
                                filePath,
                                "$fileName.zip",
                                ZIP_SAVE_PATH, gender,
                                resourceInfo.status!!,
                                deviceType, measurement,
                            )
                        }
                    }
                }

                // Failures are only logged; this method retries nothing.
                override fun onError(code: Int, msg: String) {
                    ConstUtils.setCheckResource(false)
                    FCWLogUtil.e(TAG, "getAnimResourceUrl failure: $code")
                }
            },
        )
    }

    /**
     * 返回true代表没有权限需要申请
     */
    fun needRequestPermissions(): Boolean {
        FCWLogUtil.d(TAG, "needRequestPermissions leak needRequestPermissions")
        // Returns true if any required storage permission is missing: READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO from API 33 on, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE below
        // that. If a check throws, the result reflects only the checks done before it.
        var leak = false
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if (ContextCompat.checkSelfPermission(
                        CommonOperation.applicationContext,
                        Manifest.permission.READ_MEDIA_IMAGES,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    leak = true
                }
                if (ContextCompat.checkSelfPermission(
                        CommonOperation.applicationContext,
                        Manifest.permission.READ_MEDIA_VIDEO,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    leak = true
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        CommonOperation.applicationContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    leak = true
                }
                if (ContextCompat.checkSelfPermission(
                        CommonOperation.applicationContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    leak = true
                }
            }
        } catch (e: Exception) {
            FCWLogUtil.d(TAG, "needRequestPermissions exception : " + e.message)
        }
        FCWLogUtil.d(TAG, "needRequestPermissions leak = $leak")
        return leak
    }

    /**
     * 判断指定资源是否正在解压
     */
    fun checkSpecificResourceIsUnZipping(
        gender: String, status: Int, deviceType: String,
        measurement: String,
    ): Boolean {
        // Checks whether FileUtils is currently unzipping into the same folder downLoadResource
        // would use for this resource.
        val outPath = getOutPath(
                gender, status,
                deviceType, measurement,
            )

        return FileUtils.isPathInZipping(outPath)
    }

    private fun getOutPath(
        gender: String, status: Int, deviceType: String,
        measurement: String,
    ): String {
        // Builds the extraction folder for one status. deviceType "pad" selects Pad, except
        // statuses 99 and 100, which go to Phone; any other deviceType selects Phone. Gender "f"
        // selects Girl and any other value Boy. Example: "pad", "m", 99, "2*2" gives
        // ROOT/2_2/Phone/Boy/99.
        val isFoldDevice = deviceType == "pad"
        val isPhoneDevice = deviceType == "phone"
        var outPath: String
        var m = "2_2"
        if (measurement != "2*2") {
            m = "4_2"
        }
        if (isFoldDevice && (status == 99 || status == 100)) {
            outPath = ROOT_DIRECTORY_PATH + File.separator + m + File.separator + "Phone"
        } else if (isFoldDevice) {
            outPath = ROOT_DIRECTORY_PATH + File.separator + m + File.separator + "Pad"
        } else {
            outPath = ROOT_DIRECTORY_PATH + File.separator + m + File.separator + "Phone"
        }
        val boyPath = outPath + File.separator + "Boy"
        val girlPath = outPath + File.separator + "Girl"
        outPath = if (gender == "f") girlPath else boyPath
        outPath += File.separator + status

        return outPath
    }

    /**
     * 判断指定的资源是否下载完成
     */
    fun checkSpecificStatusResource(
        context: Context, status: Int, gender: String,
        isPad: Boolean, measurement: String,
    ): Boolean {
        // Returns true only when the status folder exists and holds at least two files. It chooses
        // Pad or Phone the same way getOutPath does, but its gender rule differs: "m" and "s" use
        // Boy, and every other value uses Girl, while getOutPath sends everything except "f" to
        // Boy.
        val directoryName: String
        var m = "2_2"
        if (measurement != "2*2") {
            m = "4_2"
        }
        if (isPad && (status == 99 || status == 100)) {
            directoryName = ROOT_DIRECTORY_PATH + File.separator + m + File.separator + "Phone"
        } else if (isPad) {
            directoryName = ROOT_DIRECTORY_PATH + File.separator + m + File.separator + "Pad"
        } else {
            directoryName = ROOT_DIRECTORY_PATH + File.separator + m + File.separator + "Phone"
        }
        val boyDirectoryName = directoryName + File.separator + "Boy"
        val girlDirectoryName = directoryName + File.separator + "Girl"
        if (gender != "m" && gender != "s") {
            // 女生或者未设置性别走女生路线
            val resourceDirectoryPath = girlDirectoryName + File.separator + status
            if (!isFileExist(resourceDirectoryPath)) {
                return false
            } else {
                // 如果还是为空则需要重新下载
                val fileCount = FileUtils.countFiles(resourceDirectoryPath)
                if (fileCount < 2) {
                    return false
                }
            }
        } else {
            val resourceDirectoryPath = boyDirectoryName + File.separator + status
            // 不存在需要下载这个状态的文件夹，存在但文件夹却为空，也需要重新下载
            if (!isFileExist(resourceDirectoryPath)) {
                return false
            } else {
                // 文件数量少于2个则需要重新下载
                val fileCount = FileUtils.countFiles(resourceDirectoryPath)
                if (fileCount < 2) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 下载动画资源
     */
    fun downLoadResource(
        context: Context, url: String, fileName: String,
        savePath: String, gender: String, status: Int, deviceType: String,
        measurement: String,
    ) {
        // Starts one zip download unless its URL is already in flight or eacces is set. The zip
        // goes to savePath/fileName and, on the completion flag, is unzipped into getOutPath's
        // folder. This object is set as the unzip listener, so unZipFileDone or unZipFileError
        // runs next.
        FCWLogUtil.d(
            TAG,
            "downLoadResource: start: fileName: $fileName, gender: $gender, " +
                    "status: $status, deviceType: $deviceType, measurement: $measurement, eacces: $eacces",
        )
        if (!mDownLoadUrls.contains(url) && !eacces) {
            // Work done only for the first URL of a batch, that is, when nothing else is in
            // flight.
            if (mDownLoadUrls.isEmpty()) {
                // 第一次下载的时候在统计
                val zipsSize = FileUtils.countFiles(ZIP_SAVE_PATH)
                // Only the first batch in the process sets this value; later batches keep the
                // first answer.
                if (isContinueDownload == null) {
                    isContinueDownload = zipsSize > 0
                }

                FCWLogUtil.d(
                    TAG,
                    "downLoadResource, begin: $isContinueDownload, zips' size: $zipsSize",
                )

                // Removes the earlier storage tree under the external storage root before new
                // files are written.
                val oldDirectory = File(OLD_ROOT_DIRECTORY_PATH)
                if (oldDirectory.exists()) {
                    val oldIsDelete = oldDirectory.deleteRecursively()
                    if (oldIsDelete) {
                        FCWLogUtil.d(TAG, "oldDirectory is exists and delete success")
                    }
                }
            }
            // The URL is recorded before the request starts, so a second call for the same URL is
            // turned away while this one runs.
            mDownLoadUrls.add(url) // 保存数据
            // The save folder is created only if it is missing; an existing one is left as it is.
            if (!isFileExist(savePath)) {
                createFileOrDirectory(savePath)
            }
            val requestManager = RequestManager.getInstance(
                context,
            )
            // 获取公共下载目录
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
            val request = ResourceKey()
            request.url = url
            request.fileName = fileName
            request.savePath = savePath
            request.overwrite = true
            val task = PreloadTask(
                requestManager,
                request,
            )
            // Subscribes to the task with no-op callbacks; results are handled by the second
            // subscription to the same RequestManager below.
            requestManager.subscribeTask(task)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        Functions.emptyConsumer(),
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                )

            // Computed before the callback so the completion branch unzips into the folder for
            // this gender, status, device type and size.
            val outPath = getOutPath(
                gender, status, deviceType,
                measurement,
            )
            val fcWidgetInstance = FcWidgetViewServiceModel.getInstance()
            // 先把下载进度置为0
            fcWidgetInstance.sendDownLoadProgressToView(0)
            val resourceRequestManager = RequestManager.getInstance(context)
            // Results for this url come through ResourceLoader and are handled on the main thread.
            // The branches act on result.flag values 9994, 9995 and 9992 and ignore any other
            // value.
            resourceRequestManager.subscribeTask(
                null,
            ).flatMap(ResourceLoader(resourceRequestManager, url)).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Results> { result ->
                            if (result.flag == 9994) {
                                FCWLogUtil.d(
                                    TAG,
                                    "downLoadResource: completed: fileName: $savePath  $fileName  ",
                                )
                                // 下载完成后解压
                                val zipPath: String = savePath + File.separator + fileName
                                // The listener is set before unzipping so the done or error
                                // callback reaches this object.
                                FileUtils.setUnZipDoneListener(
                                    this@AnimResourceUtils,
                                )
                                // The zip path is savePath joined with fileName, the same name the
                                // download request used.
                                FileUtils.unZipFile(zipPath, outPath, deviceType, fileName, url)
                            } else if (result.flag == 9995) {
                                FCWLogUtil.d(
                                    TAG,
                                    "downLoadResource: failed: fileName: " + fileName + "  " + result.error,
                                )
                                // 记录下载失败时间和次数
                                PreferenceModel.put(
                                    "last_download_failed_time",
                                    System.currentTimeMillis(),
                                )
                                // The failure time and a running failure count are kept in
                                // preferences; the count starts from 0 when unset.
                                val downLoadFailedCount = PreferenceModel.get(
                                    "download_failed_count",
                                    0,
                                ) as Int
                                PreferenceModel.put(
                                    "download_failed_count",
                                    downLoadFailedCount + 1,
                                )

                                // 判断报错类型
                                if (result.error.toString().contains("EACCES (Permission denied)")) {
                                    // A permission error blocks all further downloads in this
                                    // process and leaves the URL in the set. Any other error frees
                                    // the URL so a later check can request it again.
                                    eacces = true
                                } else {
                                    if (mDownLoadUrls.contains(url)) {
                                        mDownLoadUrls.remove(url)
                                    }
                                }

                                // 下载失败需要隐藏下载弹窗
                                fcWidgetInstance.hideDownLoadShader()
                            } else if (result.flag == 9992) {
                                // Progress is forwarded only while the stored download status is
                                // 1, the value getResourceInfo sets for its single-item path.
                                // Percent is downloaded divided by total, times 100, truncated:
                                // 512 of 2048 gives 25, and a total of 0 sends 0.
                                val downloadProgress = result.progress
                                // 计算下载百分比
                                if (StatusUtils.getResourceDownloadStatus() == 1 &&
                                    downloadProgress != null
                                ) {
                                    val totalCount = downloadProgress.totalSize
                                    val progressProcess = downloadProgress.downloadSize
                                    var downLoadPercent = 0.0
                                    if (totalCount != 0L) {
                                        downLoadPercent = progressProcess * 1.0 / totalCount
                                        downLoadPercent *= 100
                                    }

                                    // 发送下载进度
                                    fcWidgetInstance.sendDownLoadProgressToView(
                                        downLoadPercent.toLong().toInt(),
                                    )
                                }
                            }
                        },
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                )
        } else {
            // Reached for a URL already in flight, or once eacces is set; only the eacces case
            // hides the download indicator.
            FCWLogUtil.d(
                TAG, "downLoadResource, url is contained",
            )
            if (eacces) {
                FCWLogUtil.d(TAG, "downLoadResource, eacces is true, hide download")
                FcWidgetViewServiceModel.getInstance().hideDownLoadShader()
            }
        }
    }

    /**
     * 返回所有动画资源文件列表
     */
    fun getSpecificResourcePaths(
        isDevicePad: Boolean, gender: String?, status: Int,
        measurement: String,
    ): List<String> {
        // Lists the frame files for one status, ordered by the number in parentheses in each file
        // name. Pad or Phone is chosen by getOutPath's rule, with pad statuses 99 and 100 going to
        // Phone. Gender "f" uses Girl, and any other value, null included, uses Boy.
        FCWLogUtil.d(
            TAG,
            "getSpecificResourceFiles: isPad: " + isDevicePad + "，gender：" + gender + ", status: " + status + ", measurement: " + measurement,
        )

        val outPath: String
        val isFoldDevice = isDevicePad
        var ms = "2_2"
        if (measurement != "2*2") {
            ms = "4_2"
        }
        if (isFoldDevice && (status == 99 || status == 100)) {
            outPath = (
                    ROOT_DIRECTORY_PATH + File.separator + (ms
                            + File.separator + "Phone")
                    )
        } else if (isFoldDevice) {
            outPath = (
                    ROOT_DIRECTORY_PATH + File.separator + (ms
                            + File.separator + "Pad")
                    )
        } else {
            outPath = (
                    ROOT_DIRECTORY_PATH + File.separator + (ms
                            + File.separator + "Phone")
                    )
        }
        val boyPath = outPath + File.separator + "Boy"
        val girlPath = outPath + File.separator + "Girl"
        val tempPath = if (gender == "f") girlPath else boyPath
        // The text between the first "(" and the first ")" of each name is parsed as frame number
        // n and stored at slot n-1, so "a(3).png" lands in slot 2. A later file with the same n
        // replaces an earlier one.
        val pathUrl = "$tempPath${File.separator}$status"
        // 获取指定状态文件夹下的所有图片文件路径
        val pngUrlsTemp = FileUtils.listFiles(pathUrl)
        // 创建一个大小为128的File数组，用于存储图片的路径
        val pngUrls = arrayOfNulls<File>(RESOURCE_FILE_TEMP_ARRAY_SIZE)
        // 遍历获取到所有的图片文件
        for (fileIndex in pngUrlsTemp.indices) {
            // 获取当前遍历到的文件的名称
            val fileName = pngUrlsTemp[fileIndex].fileName.toString()
            // 从文件名中提取左右括号之间的数字作为文件序号
            val indexNumber = fileName.substring(
                fileName.indexOf("(") + 1,
                fileName.indexOf(")"),
            ).toInt()
            // 检查提取的文件序号是否在有效范围内（大于等于1且小于等于 RESOURCE_FILE_TEMP_ARRAY_SIZE）
            if (indexNumber >= 1 && indexNumber <= RESOURCE_FILE_TEMP_ARRAY_SIZE) {
                // 在pngUrls数组中根据文件序号设置当前遍历到的文件
                pngUrls[indexNumber - 1] = pngUrlsTemp[fileIndex].toFile()
            }
        }

        // filterNotNull closes the gaps, so frames 1, 2 and 5 give three paths in that order;
        // frames above 128 never enter the array.
        return pngUrls.filterNotNull().map { it.absolutePath }
    }

    /**
     * 获取内置动画
     */
    fun getBuiltInAnimResource(status: Int, gender: String, isPad: Boolean): IntArray {
        // Returns a built-in frame array. On phone, status 1 gives phoneBoyFrames and 99 gives
        // padBoyFrames reversed. On pad, only 99 gives padBoyFrames reversed. Every other case
        // returns a new 120-element IntArray.
        var animResource = IntArray(120)
        if (!isPad) {
            when (status) {
                1 -> animResource = FrameAnimationConfig.phoneBoyFrames
                99 -> animResource = FrameAnimationConfig.padBoyFrames.reversedArray()
            }
        } else {
            when (status) {
                99 -> animResource = FrameAnimationConfig.padBoyFrames.reversedArray()
            }
        }
        return animResource
    }

    interface PendingStatusListener

    /**
     * Holds statuses waiting for resources. enqueuePendingStatus adds at the head, and
     * unZipFileDone reads the tail and then empties the queue. Both synchronize on the list
     * itself.
     */
    private val mPendingStatusQueue = LinkedList<Int>()

    fun enqueuePendingStatus(status: Int) {
        synchronized(
            mPendingStatusQueue,
        ) {
            // Because items are added at the head and the reader takes last, the status queued
            // earliest is the one replayed.
            mPendingStatusQueue.addFirst(
                status,
            )
        }
    }

    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Time of the last throttled scan in checkAnimResource; the starting value of 0 lets the first
     * call through.
     */
    private var mLastOnActiveTime: Long = 0

    // 正在下载的url
    private val mDownLoadUrls: MutableSet<String> = LinkedHashSet()

    /**
     * mDownLoadUrls holds each URL from the moment downLoadResource accepts it until
     * unZipFileDone, a non-EACCES unZipFileError or a non-EACCES download failure removes it. An
     * EACCES failure leaves its URL in place, so this returns false after one.
     */
    fun isDownLoadQueueEmpty(): Boolean {
        return mDownLoadUrls.isEmpty()
    }

    /**
     * Runs after FileUtils finishes an unzip started by downLoadResource. It frees the URL,
     * re-scans once nothing is in flight, hides the indicator and replays one pending status. It
     * then stores the time under the zip's base name and, the first time every required folder is
     * complete, sends the success report.
     */
    override fun unZipFileDone(deviceType: String, fileName: String, url: String) {
        if (mDownLoadUrls.contains(url)) {
            // Once the set is empty, the test below passes whatever the Wi-Fi state, and
            // checkAnimResource runs with ignoreTimeInterval true, which may queue the next
            // missing statuses.
            mDownLoadUrls.remove(url)
        }
        // 在wifi链接状态下，且是自动下载的时候
        val downloadWhenConnectWiFi =
            PreferenceModel.get("download_resource_when_connect_wifi", false) as Boolean
        // 只有当全部资源下载完毕，统一检查
        if ((
                NetworkUtils.isWifiConnected && downloadWhenConnectWiFi &&
                    mDownLoadUrls.isEmpty()
                ) ||
            mDownLoadUrls.isEmpty()
        ) {
            // 先保证所有资源下载完成，在进行其它设置
            if (mDownLoadUrls.isEmpty()) {
                // 所有资源都已下载完成，忽略检查的时间间隔
                checkAnimResource(CommonOperation.applicationContext, true)
            } else {
                checkAnimResource(CommonOperation.applicationContext)
            }
        }

        // The indicator is hidden after every unzip, even while other downloads are still running.
        val fcWidgetInstance = FcWidgetViewServiceModel.getInstance()
        // 资源下载完毕，隐藏下载环显示
        fcWidgetInstance.hideDownLoadShader()
        synchronized(
            mPendingStatusQueue,
        ) {
            if (!mPendingStatusQueue.isEmpty()) {
                // Every queued status except this one is dropped, and this one is passed to
                // doPendingAnim with this unzip's deviceType.
                val lastElement = mPendingStatusQueue.last
                FCWLogUtil.d(TAG, "UnZipFileDone CallBack, lastElement: $lastElement")
                mPendingStatusQueue.clear()
                fcWidgetInstance.doPendingAnim(lastElement, deviceType)
            }
        }

        // Everything below this point only decides the one-time success report.
        if (isDownloadSuccessReported) {
            return
        }

        // 判断2*2的手机和平板资源是否下载完毕
        val realContext = CommonOperation.applicationContext
        // The 2*2 trees are scanned again; like every scan, this creates any missing gender
        // folder.
        val mapPhone =
            getMissingResourceList(realContext, "phone")
        val mapPad =
            getMissingResourceList(realContext, "pad")

        // 折叠屏还需判断4*2资源
        var mapPhone42: Map<String?, MutableList<Int>?> = emptyMap()
        var mapPad42: Map<String?, MutableList<Int>?> = emptyMap()
        // On non-foldable devices the 4*2 maps stay empty and are not consulted.
        val isFoldable = DeviceUtil.isFoldable
        if (isFoldable) {
            mapPhone42 = getMissingResourceList(
                realContext, "phone",
                "4*2",
            )
            mapPad42 = getMissingResourceList(
                realContext, "pad",
                "4*2",
            )
        }

        // The zip's base name becomes a preference key holding the unzip time, so "x.zip" is
        // stored under "x". Every ".zip" in the name is removed, not only the suffix.
        if (fileName.endsWith(".zip")) {
            val fileNameTemp = fileName.replace(".zip", "")
            FCWLogUtil.d(TAG, " " + fileNameTemp + "  " + System.currentTimeMillis())
            PreferenceModel.put(
                fileNameTemp,
                System.currentTimeMillis(),
            )
        }

        FCWLogUtil.d(
            TAG, "UnZipFileDone, mapPhone: " + mapPhone + ", mapPad: " + mapPad + ", mapPhone42: " +
                    mapPhone42 + ", mapPad42: " + mapPad42,
        )

        // 先判断2*2资源是否全部下载完毕
        if (mapPhone["m"].isNullOrEmpty() &&
            mapPhone["f"].isNullOrEmpty() &&
            mapPad["m"].isNullOrEmpty() &&
            mapPad["f"].isNullOrEmpty()
        ) {
            // 2*2资源下载完毕
            FCWLogUtil.d(
                TAG,
                "UnZipFileDone, 2*2 resource is Completed! isContinueDownload: $isContinueDownload",
            )

            // 如果是折叠屏，在判断4*2的资源是否下载完毕
            if (isFoldable &&
                mapPhone42["m"] != null && mapPhone42["f"] != null &&
                mapPad42["m"] != null && mapPad42["f"] != null
            ) {
                // Any non-empty 4*2 list stops the report, which is checked again on a later
                // unzip. If a 4*2 scan left a key absent, this test is skipped and the report goes
                // ahead.
                if (
                    !mapPhone42["m"]!!
                        .isEmpty() ||
                    !mapPhone42["f"]
                        !!.isEmpty() ||
                    !mapPad42["m"]
                        !!.isEmpty() || !mapPad42["f"]!!.isEmpty()
                ) {
                    return
                }
            }

            // 资源全部下载完毕，进行上报
            val isContinueDownloadTemp =
                if (isContinueDownload == null) "1" else if (isContinueDownload!!)  "2" else  "1"
            // Each report field is "1" or "2". The first comes from isContinueDownload (null or
            // false gives "1"), the second from the current Wi-Fi connection, and the third from
            // the is_widget_in_health_app preference.
            val isWiFiStatus = if (NetworkUtils.isWifiConnected) "2" else "1"
            val isDownLoadByAuto = PreferenceModel.get("is_widget_in_health_app", false) as Boolean
            val isTimeStatus = if (isDownLoadByAuto)  "2" else "1"
            DataCollector.INSTANCE.reportResourceDownloadSuccess(
                isContinueDownloadTemp,
                isWiFiStatus,
                isTimeStatus,
            )
            // Set only after the report is sent, so a remaining 2*2 or 4*2 gap keeps the report
            // pending for a later unzip.
            isDownloadSuccessReported = true
            return
        }
    }

    /**
     * Follows the same rule as a download failure: a message containing EACCES sets eacces and
     * keeps the URL in the set, while any other error, or a null message, frees the URL. The
     * indicator is hidden in both cases, and no re-scan starts here.
     */
    override fun unZipFileError(url: String, errorInfo: String?) {
        if (errorInfo != null && errorInfo.contains("EACCES (Permission denied)")) {
            eacces = true
        } else {
            mDownLoadUrls.remove(url)
        }

        // 隐藏下载环显示
        val fcWidgetInstance = FcWidgetViewServiceModel.getInstance()
        fcWidgetInstance.hideDownLoadShader()
    }
}
