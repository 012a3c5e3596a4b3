/*
 * Each test rebuilds the same tree under the shared resource root: frames, an empty directory, and
 * a file under Zip that the backup must leave out. The service is bound by package through a
 * launcher object. A backup is checked against the zip's entries and the messages the launcher
 * received, and a foreign package gets no data. A restore into an emptied root is compared with a
 * snapshot taken before, while a placed widget's shader view must show progress and then go away.
 */
package com.vivo.familycare.widget;

import static com.vivo.familycare.widget.core.CoreBackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.evmerel.launcher2.LauncherStandIn;
import com.evmerel.launcher2.transfer.pack.ILauncherTranslateData;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.service.LauncherTranslateDataService;
import com.vivo.familycare.widget.service.WidgetDataService;
import com.vivo.familycare.widget.util.AnimResourceUtils;
import com.vivo.familycare.widget.view.DownloadShaderRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The launcher backs up the widget's resource files through LauncherTranslateDataService and
 * restores them into an empty resource directory.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The resource root lies outside the temporary folder and is shared by all tests, so setUp and
     * tearDown both delete it.
     */
    private final File root = new File(AnimResourceUtils.INSTANCE.getROOT_DIRECTORY_PATH());
    private LauncherStandIn launcher;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots for the process; every test has a new files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Robolectric gives each test a new Application, so CommonOperation is handed the current
        // one every time.
        CommonOperation.INSTANCE.setApplicationContext(RuntimeEnvironment.getApplication());
        // Deleting first clears anything an earlier run left behind.
        delete(root);
        write("2_2/Phone/Boy/2/frame_1.png", "boy frame");
        write("2_2/Pad/Girl/5/frame_2.png", "girl frame, longer");
        write("Zip/boy_2.zip", "downloaded zip");
        // an empty directory gets its own entry in the app's zip
        new File(root, "2_2/Pad/Boy").mkdirs();
        launcher = new LauncherStandIn();
    }

    @After
    public void tearDown() {
        delete(root);
    }

    private void write(String path, String text) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Children are removed before their directory because File.delete fails on a non-empty one;
     * listFiles returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Maps each file's path below dir, joined with "/", to its UTF-8 text; directories only extend
     * the prefix, so an empty directory leaves no entry.
     */
    private static Map<String, String> tree(File dir, String prefix, Map<String, String> out) throws IOException {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                tree(file, prefix + file.getName() + "/", out);
            } else {
                out.put(prefix + file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    @Test
    public void backupZipsTheResourcesWithoutTheZipFolderAndGrantsItToTheLauncher() throws Exception {
        ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, LauncherStandIn.PACKAGE);

        File backup = launcher.backup(data, temp.newFile("backup.zip"));

        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zip = new ZipFile(backup)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // A directory entry has no content and reads as the empty string.
                entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> expected = tree(root, "", new TreeMap<>());
        expected.remove("Zip/boy_2.zip");
        // The backup leaves out Zip/boy_2.zip and adds a directory entry for the empty
        // 2_2/Pad/Boy, which tree cannot see.
        expected.put("2_2/Pad/Boy/", "");
        assertEquals(expected, entries);
        File packed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AnimResource.zip");
        // The reported size must equal the length of AnimResource.zip in the app's files dir, the
        // same file the finished message's content URI names.
        assertEquals(java.util.List.of("backup size " + packed.length(), "backup progress 5",
                "backup finished content://com.vivo.familycare.widget.fileprovider/files/AnimResource.zip"),
                launcher.received);
    }

    @Test
    public void anotherPackageGetsNoPackageData() throws Exception {
        ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, "com.example.other");

        // A package other than the launcher's gets null from the backup and no progress message.
        assertNull(launcher.backup(data, temp.newFile("backup.zip")));
        // The received list serves as the failure message, so a failing run shows what did arrive.
        assertTrue(launcher.received.toString(), launcher.received.stream().noneMatch(r -> r.startsWith("backup progress")));
    }

    /**
     * Searches the view tree depth first for the first DownloadShaderRelativeLayout, or returns
     * null when there is none.
     */
    private static DownloadShaderRelativeLayout shader(View view) {
        if (view instanceof DownloadShaderRelativeLayout) {
            return (DownloadShaderRelativeLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DownloadShaderRelativeLayout found = shader(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void restoreOfTheAppsOwnBackupUnzipsWithProgressThenHidesTheShader() throws Exception {
        Map<String, String> before = tree(root, "", new TreeMap<>());
        // The snapshot leaves out the Zip file, since the backup does not carry it.
        before.remove("Zip/boy_2.zip");
        // The backup is taken while the files still exist; the root is deleted only after the
        // widget is placed.
        File backup = launcher.backup(launcher.bindBackup(LauncherTranslateDataService.class, LauncherStandIn.PACKAGE),
                temp.newFile("backup.zip"));
        launcher.registerService(WidgetDataService.class);
        // The returned id is later passed to viewOf to reach the widget's current view tree.
        int id = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, null);
        delete(root);
        ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, LauncherStandIn.PACKAGE);

        launcher.restore(data, backup);

        // the unzip runs on its own thread and may be done before the main looper idles: the shader's progress log
        // shows it was there
        assertTrue(idleUntil(() -> root.exists() && shader(launcher.viewOf(id)) == null));
        assertEquals(before, tree(root, "", new TreeMap<>()));
        // The empty directory comes back only from its own zip entry, since tree does not list it.
        assertTrue(new File(root, "2_2/Pad/Boy").isDirectory());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("setDownLoadProgress: percent: ")));
    }
}
