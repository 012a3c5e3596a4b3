/*
 * Packs files and folder trees into zip archives and unpacks archives into a folder. unZipFile
 * queues doOnUnZipFile on one background thread and marks the output path as busy in a shared set
 * while that job runs. It then reports to the one registered UnZipDoneListener.
 * unZipFileWithProgress unpacks on the caller's thread and reports percentages instead. Helpers
 * report free external storage and count or list a folder's direct entries.
 */
package com.vivo.common.util

import android.os.Environment
import android.os.StatFs

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path
import java.nio.file.Paths
import java.util.ArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.stream.Collectors
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object FileUtils {
    private const val TAG = "FCW.FileUtils"
    /**
     * Single worker thread, so queued extractions run one after another in submission order, never
     * at the same time.
     */
    private val threadPool: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Output paths of running extraction jobs; a path joins when its job starts, not when it is
     * queued. Every access synchronizes on the set because the worker thread writes it while
     * callers read it.
     */
    private val mZippingPaths: MutableSet<String> = mutableSetOf()

    /**
     * Writes srcFile under the entry name basePath: a file becomes one entry, a folder recurses
     * into its children. With addRootDirectory true, zipping folder logs holding a.txt and
     * sub/b.txt yields logs/a.txt and logs/sub/b.txt.
     */
    private fun zipFile(
        srcFile: File,
        out: ZipOutputStream,
        basePath: String,
        addRootDirectory: Boolean
    ) {
        val buffer = ByteArray(2048)
        if (srcFile.isFile) {
            out.putNextEntry(ZipEntry(basePath))
            FileInputStream(srcFile).use { input ->
            var len: Int
            while (input.read(buffer).also { len = it } != -1) {
                out.write(buffer, 0, len)
            }
            out.closeEntry()
            }
        } else {
            val allFiles = srcFile.listFiles()
            // A null from listFiles, for an unreadable folder or an I/O error, counts as empty;
            // the trailing-slash entry keeps an empty folder in the archive.
            if (allFiles.isNullOrEmpty()) {
                if (addRootDirectory) {
                    out.putNextEntry(ZipEntry("$basePath/"))
                    out.closeEntry()
                }
            } else {
                for (file in allFiles) {
                    if (addRootDirectory) {
                        zipFile(file, out, "$basePath/" + file.name, true)
                    } else {
                        zipFile(file, out, file.name, addRootDirectory)
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and links, so out/a/../../x becomes a sibling of out and
     * fails. The added separator rejects look-alike siblings: with base /data/out, /data/outer/f
     * fails the /data/out/ prefix test.
     */
    private fun isInsideDir(baseDir: File, target: File): Boolean {
        val basePath = baseDir.canonicalPath
        val targetPath = target.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath == basePath || targetPath.startsWith(prefix)
    }

    /**
     * Each source becomes a top-level entry named after itself, with folder names kept as path
     * prefixes. Exceptions are logged, not thrown; the elapsed time is logged only when every
     * source was written.
     */
    fun zipFiles(srcFiles: List<File>, outFile: File) {
        val startTime = System.currentTimeMillis()
        var zipOutputStream: ZipOutputStream? = null
        try {
            zipOutputStream = ZipOutputStream(FileOutputStream(outFile))
            for (file in srcFiles) {
                zipFile(file, zipOutputStream, file.name, true)
            }
            val endTime = System.currentTimeMillis()
            FCWLogUtil.d(TAG, "zipFiles cost time: ${endTime - startTime}")
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "zipFiles error: ${e.message}")
        } finally {
            try {
                zipOutputStream?.close()
            } catch (e: IOException) {
                FCWLogUtil.e(TAG, "zipFiles stream close error: ${e.message}")
            }
        }
    }

    fun doOnUnZipFile(
        zipFilePath: String,
        outPathString: String,
        deviceType: String,
        fileName: String,
        url: String
    ) {
        // The outer try covers opening the archive, the inner one reading entries; both pass the
        // message to unZipFileError, and the inner one still closes the stream.
        try {
            val zis = ZipInputStream(FileInputStream(zipFilePath))
            val file = File(outPathString)
            if (!file.exists()) {
                file.mkdirs()
            }
            try {
                var zipEntry = zis.nextEntry
                while (zipEntry != null) {
                    val entryName = zipEntry.name
                    // Stop extracting when an entry could escape the output directory
                    if (entryName.contains("../") ||
                        !isInsideDir(file, File(outPathString + File.separator + entryName))) {
                        break
                    }
                    if (zipEntry.isDirectory) {
                        // Folder entry names end in a slash: img/ becomes img, and mkdirs also
                        // creates any missing parents.
                        val name = entryName.substring(0, entryName.length - 1)
                        File(outPathString + File.separator + name).mkdirs()
                    } else {
                        FCWLogUtil.i(TAG, outPathString + File.separator + entryName)
                        val newFile =
                            File(outPathString + File.separator + entryName)
                        if (!newFile.exists()) {
                            FCWLogUtil.i(TAG, "Create the file:" + outPathString + File.separator + entryName)
                            // Parents are made because a file entry may come before its folder's
                            // entry, or have none.
                            newFile.parentFile.mkdirs()
                            try {
                                newFile.createNewFile()
                            } catch (e: Exception) {
                                FCWLogUtil.i(TAG, "Create the file fail, error: ${e.message}")
                                // Advance before continue: continue skips the nextEntry call at
                                // the loop's end, so the same entry would otherwise be retried
                                // forever.
                                zipEntry = zis.nextEntry
                                continue
                            }
                        }
                        FileOutputStream(newFile).use { fos ->
                        val bufs = ByteArray(2048)
                        var length: Int
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each copy stops at its entry's boundary.
                        while (zis.read(bufs).also { length = it } != -1) {
                            fos.write(bufs, 0, length)
                            fos.flush()
                        }
                        }
                    }
                    zipEntry = zis.nextEntry
                }
            } catch (e: Exception) {
                FCWLogUtil.e(TAG, "doOnUnZipFile error: ${e.message}")
                mListener?.unZipFileError(url, e.message)
            } finally {
                try {
                    zis.close()
                } catch (e: IOException) {
                    FCWLogUtil.e(TAG, "doOnUnZipFile stream close error: ${e.message}")
                }
            }
        } catch (e: Exception) {
            mListener?.unZipFileError(url, e.message)
            FCWLogUtil.e(TAG, "doOnUnZipFile error1111: ${e.message}")
        }
        FCWLogUtil.d(TAG, "doOnUnZipFile done")
    }

    fun unZipFile(
        zipFilePath: String,
        outPathString: String,
        deviceType: String,
        fileName: String,
        url: String
    ) {
        FCWLogUtil.d(TAG, "unZipFile: path: $zipFilePath, outPath: $outPathString")
        try {
            threadPool.execute {
                // doOnUnZipFile catches its own exceptions, so the removal below follows success
                // and failure alike.
                synchronized(mZippingPaths) {
                    mZippingPaths.add(outPathString)
                }
                doOnUnZipFile(zipFilePath, outPathString, deviceType, fileName, url)
                synchronized(mZippingPaths) {
                    mZippingPaths.remove(outPathString)
                }
                // Runs after every job, even one that already reported unZipFileError, so a
                // listener may get both for one url; the path is already unmarked here.
                mListener?.unZipFileDone(deviceType, fileName, url)
            }
        } catch (e: Exception) {
            synchronized(mZippingPaths) {
                mZippingPaths.remove(outPathString)
            }
            FCWLogUtil.e(TAG, "UnZip error: ${e.message}")
        }
    }

    /**
     * Runs on the caller's thread. Failures opening the archive, for sizing or for streaming,
     * reach the caller as IOException; errors while extracting entries are only logged.
     */
    @Throws(IOException::class)
    fun unZipFileWithProgress(
        zipFilePath: String,
        outPathString: String,
        listener: UnZipProgressListener
    ) {
        // Progress is the sum of the extracted file entries' compressed sizes over that of all file
        // entries. For example, three 300-byte files report 33, 66 and then 100.
        val totalSize = ZipFile(zipFilePath).use { zip -> zip.entries().asSequence().filterNot { it.isDirectory }.sumOf { it.compressedSize } }
        val zis = ZipInputStream(FileInputStream(zipFilePath))
        val targetFile = File(outPathString)
        if (!targetFile.exists()) {
            targetFile.mkdirs()
        }
        var readSize = 0L
        var isCallbackDone = false
        try {
            var zipEntry = zis.nextEntry
            while (zipEntry != null) {
                val entryName = zipEntry.name
                // Stop extracting when an entry could escape the output directory
                if (!isInsideDir(targetFile, File(outPathString + File.separator + entryName))) {
                    break
                }
                if (zipEntry.isDirectory) {
                    val name = entryName.substring(0, entryName.length - 1)
                    File(outPathString + File.separator + name).mkdirs()
                } else {
                    FCWLogUtil.i(TAG, outPathString + File.separator + entryName)
                    val newFile =
                        File(outPathString + File.separator + entryName)
                    if (!newFile.exists()) {
                        FCWLogUtil.i(TAG, "unZipFileWithProgress Create the file:$outPathString${File.separator}$entryName")
                        newFile.parentFile.mkdirs()
                        try {
                            newFile.createNewFile()
                        } catch (e: Exception) {
                            FCWLogUtil.i(TAG, "unZipFileWithProgress Create the file fail, error: ${e.message}")
                            zipEntry = zis.nextEntry
                            continue
                        }
                    }
                    FileOutputStream(newFile).use { fos ->
                    val bufs = ByteArray(2048)
                    var length: Int
                    while (zis.read(bufs).also { length = it } != -1) {
                        fos.write(bufs, 0, length)
                        fos.flush()
                    }
                    }
                    // Only written file entries add their compressed size, read after the entry is
                    // copied; an entry skipped after a failed create adds nothing.
                    readSize += zipEntry.compressedSize
                    val progress = (readSize.toFloat() / totalSize * 100).toInt()
                    FCWLogUtil.d(TAG, "unZipFileWithProgress, readSize: $readSize, totalSize: $totalSize, progress: $progress")
                    // With files of 100 and 300 bytes the calls are unZipProgress(25) then
                    // unZipDone; isCallbackDone keeps unZipDone to one call. An archive with no
                    // file entries makes no calls at all.
                    if (progress in 0..99) {
                        listener.unZipProgress(progress)
                    } else {
                        if (!isCallbackDone) {
                            listener.unZipDone()
                            isCallbackDone = true
                        }
                    }
                }
                zipEntry = zis.nextEntry
            }
        } catch (e: Exception) {
            FCWLogUtil.e(TAG, "unZipFileWithProgress error: ${e.message}")
        } finally {
            try {
                zis.close()
            } catch (e: IOException) {
                FCWLogUtil.e(TAG, "unZipFileWithProgress stream close error: ${e.message}")
            }
        }
        FCWLogUtil.d(TAG, "unZipFileWithProgress done")
    }

    /**
     * Exact string match, so out/ and out are different paths here.
     */
    fun isPathInZipping(outPathString: String): Boolean {
        return synchronized(mZippingPaths) { mZippingPaths.contains(outPathString) }
    }

    /**
     * Free space on external storage in whole megabytes, rounded down: 1,000,000 free blocks of
     * 4096 bytes give 3906. Long math keeps the product from overflowing Int before dividing.
     */
    fun getAvailableSDStorage(): Int {
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        val blockSize = stat.blockSize.toLong()
        val blocks = stat.blockCount.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        val availableMB = (availableBlocks * blockSize / 1024 / 1024).toInt()
        FCWLogUtil.d(TAG, "getAvailableSDStorage: availableMB: $availableMB")
        return availableMB
    }

    /**
     * Counts direct entries only, folders included. A missing path gives 0; other failures, such
     * as a path that is not a folder, propagate. Closing releases the directory handle.
     */
    fun countFiles(path: String): Int {
        return try {
            val stream = Files.list(Paths.get(path))
            val count = stream.count()
            stream.close()
            count.toInt()
        } catch (e: NoSuchFileException) {
            0
        }
    }

    /**
     * Same rules as countFiles, returning the direct entries' paths in directory-stream order, or
     * an empty list for a missing path.
     */
    fun listFiles(path: String): List<Path> {
        return try {
            val stream = Files.list(Paths.get(path))
            val list = stream.collect(Collectors.toList<Path>())
            stream.close()
            list
        } catch (e: NoSuchFileException) {
            ArrayList()
        }
    }

    interface UnZipDoneListener {
        fun unZipFileDone(deviceType: String, fileName: String, url: String)
        fun unZipFileError(url: String, message: String?)
    }

    private var mListener: UnZipDoneListener? = null

    /**
     * Only the first listener is kept; later calls change nothing.
     */
    fun setUnZipDoneListener(listener: UnZipDoneListener) {
        if (mListener != null) {
            return
        }
        mListener = listener
    }

    /**
     * Called on the thread running unZipFileWithProgress: percentages from 0 to 99, then unZipDone
     * at most once.
     */
    interface UnZipProgressListener {
        fun unZipProgress(progress : Int)
        fun unZipDone()
    }
}
