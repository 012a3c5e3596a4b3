/*
 * Zips the files through FileUtils, then reports the archive's size by checking the output file
 * afterwards.
 */
package com.evmerel.widget.common.util;

import com.vivo.common.util.FileUtils;

import java.io.File;
import java.util.List;

/**
 * 微件换机数据打包工具
 */
public final class ZipUtils {

    /**
     * 将要迁移的文件打包到outFile，返回压缩包大小(字节)，失败时返回0
     */
    public static long getTransferDataSize(List<File> srcFiles, File outFile) {
        FileUtils.INSTANCE.zipFiles(srcFiles, outFile);
        // The size is read from disk, so 0 means no archive file exists after zipping.
        return outFile.exists() ? outFile.length() : 0L;
    }
}
