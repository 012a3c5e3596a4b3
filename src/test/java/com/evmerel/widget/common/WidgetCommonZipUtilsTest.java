// Held out of src/test/java until com.vivo.common.util.FileUtils (and so ZipUtils) is in the build;
// then move it to src/test/java/com/evmerel/widget/common/.
package com.evmerel.widget.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evmerel.widget.common.util.ZipUtils;
import com.vivo.common.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Zips resource folders with ZipUtils and unzips them with FileUtils. It checks that the bytes
 * survive the round trip and that a folder left out of the list stays out.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetCommonZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Parent directories are created first, so nested paths such as 2_2/Phone/Boy/1 can be written
     * in one call.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void resourcesAreZippedWithoutTheZipFolderAndUnzipBack() throws Exception {
        // the anim resource root as LauncherTranslateDataService packs it: every entry but "Zip"
        File root = tmp.newFolder("AnimResource1");
        write(new File(root, "2_2/Phone/Boy/1/f(1).png"), "frame one");
        write(new File(root, "2_2/Phone/Boy/1/f(2).png"), "frame two");
        write(new File(root, "4_2/Pad/Girl/99/f(1).png"), "pad frame");
        write(new File(root, "Zip/download.zip"), "not moved");
        List<File> transfer = new ArrayList<>();
        // Every top-level entry of root except "Zip" goes into the list; here those are the
        // folders 2_2 and 4_2.
        for (File f : root.listFiles()) {
            if (!f.getName().equals("Zip")) {
                transfer.add(f);
            }
        }
        File outFile = new File(tmp.getRoot(), "AnimResource.zip");

        long size = ZipUtils.getTransferDataSize(transfer, outFile);

        assertTrue(size > 0);
        // The returned size must equal the written file's length, so the call both writes outFile
        // and reports its byte count.
        assertEquals(outFile.length(), size);
        File restored = tmp.newFolder("restored");
        // The listener does nothing, because only the files left on disk are checked.
        FileUtils.INSTANCE.unZipFileWithProgress(outFile.getPath(), restored.getPath(),
                new FileUtils.UnZipProgressListener() {
                    public void unZipProgress(int progress) {
                    }

                    public void unZipDone() {
                    }
                });
        // The paths are relative to root, so the entries must be named from the listed folders
        // down, without root's own name in front.
        for (String path : new String[]{"2_2/Phone/Boy/1/f(1).png", "2_2/Phone/Boy/1/f(2).png", "4_2/Pad/Girl/99/f(1).png"}) {
            assertArrayEquals(Files.readAllBytes(new File(root, path).toPath()),
                    Files.readAllBytes(new File(restored, path).toPath()));
        }
        assertFalse(new File(restored, "Zip").exists());
    }
}
