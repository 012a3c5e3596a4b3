package app.upload;

import java.io.Closeable;
import java.io.File;

/**
 * Download path and stream helpers.
 */
public final class DownloadFileUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns the directory, its cache directory, the file holding the server date of the
     * download, and the downloaded file itself.
     */
    public static String[] resolvePaths(String saveName, String savePath) {
        String cacheDir = savePath + File.separator + ".cache";
        return new String[]{savePath, cacheDir, cacheDir + File.separator + saveName + ".lmf",
                savePath + File.separator + saveName};
    }
}
