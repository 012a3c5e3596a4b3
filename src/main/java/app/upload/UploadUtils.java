package app.upload;

import java.io.File;

public final class UploadUtils {

    /**
     * The downloaded file, its date file and the cache directory for a name in dir.
     */
    public static File[] getFiles(String dir, String name) {
        String[] paths = DownloadFileUtils.resolvePaths(name, dir);
        return new File[]{new File(paths[3]), new File(paths[2]), new File(paths[1])};
    }
}
