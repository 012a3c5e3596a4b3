/*
 * Runs the download engine end to end under Robolectric against a local zip server that serves
 * generated archives and records each request it gets. Each test queues a download the way the app
 * does, then watches a second subscription whose status events land in a blocking queue, because
 * they arrive on engine threads. Waiting for one status leaves any later events in the queue, so a
 * test can wait for one status and then a later one on the same queue. Results are checked against
 * the file on disk, the database record and the server's request log.
 */
package app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.database.DatabaseHelper;
import app.download.Results;
import app.resource.ResourceKey;
import io.reactivex.schedulers.Schedulers;
import task.TaskInfo;
import zipserver.ZipServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderEngineTest {
    private ZipServer server;
    private RequestManager manager;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        // The manager and database are process-wide singletons; clearing them gives each test a
        // fresh engine and database, so no record from an earlier test carries over.
        RequestManager.instance = null;
        RequestManager.initialized = false;
        DatabaseHelper.instance = null;
        // Archive name to entry count; the first test expects boy_1.zip to hold 40 entries, one of
        // them "boy_1(40).png".
        Map<String, Integer> catalogue = new TreeMap<>();
        catalogue.put("boy_1", 40);
        catalogue.put("girl_2", 30);
        server = new ZipServer(catalogue);
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        manager = RequestManager.getInstance(context);
        // Downloads are saved in "Zip" under the app files directory, and the assertions read the
        // files back from there.
        saveDir = new File(context.getFilesDir(), "Zip");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** Queues a download as AnimResourceUtils.downLoadResource does and returns its status stream. */
    private LinkedBlockingQueue<Results> download(String url, String fileName) {
        ResourceKey key = new ResourceKey();
        key.url = url;
        key.fileName = fileName;
        key.savePath = saveDir.getPath();
        key.overwrite = true;
        // subscribe() with no consumer only starts the task; its statuses are read through watch
        // instead.
        manager.subscribeTask(new PreloadTask(manager, key)).subscribe();
        return watch(url);
    }

    private LinkedBlockingQueue<Results> watch(String url) {
        LinkedBlockingQueue<Results> events = new LinkedBlockingQueue<>();
        // Subscribing with null queues no task; the loader built for this URL maps the manager's
        // stream to the Results collected here.
        manager.subscribeTask(null).flatMap(new ResourceLoader(manager, url)).subscribe(events::add);
        return events;
    }

    /** Collects events until one with the flag arrives; fails after 20 s. */
    private static List<Results> until(LinkedBlockingQueue<Results> events, int flag) throws InterruptedException {
        List<Results> seen = new ArrayList<>();
        while (true) {
            // The timeout keeps a stalled engine from hanging the test; a null after 20 s fails
            // with the number of events seen so far.
            Results results = events.poll(20, TimeUnit.SECONDS);
            assertNotNull("no status " + flag + " after " + seen.size() + " events", results);
            seen.add(results);
            if (results.flag == flag) {
                return seen;
            }
        }
    }

    @Test
    public void downloadReachesDoneWithProgressAndTheZipOnDisk() throws Exception {
        String url = server.url("boy_1");
        // 9994 is the status this test treats as done; the list holds every event up to and
        // including it.
        List<Results> seen = until(download(url, "boy_1.zip"), 9994);

        File file = new File(saveDir, "boy_1.zip");
        Results done = seen.get(seen.size() - 1);
        // The total must equal the bytes on disk and the downloaded size must equal the total, so
        // the last event reports a complete file.
        assertEquals(file.length(), done.progress.totalSize);
        assertEquals(done.progress.totalSize, done.progress.downloadSize);
        long progressEvents = seen.stream().filter(r -> r.flag == 9992).count();
        assertTrue("progress events: " + progressEvents, progressEvents >= 2);
        try (ZipFile zip = new ZipFile(file)) {
            assertEquals(40, zip.size());
            assertNotNull(zip.getEntry("boy_1(40).png"));
        }
        // The stored record for the URL must agree with the final event, with the same status and
        // a size equal to the file length.
        TaskInfo record = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getResourceInfo(url);
        assertEquals(9994, record.flag);
        assertEquals(file.length(), record.progress.downloadSize);
        // A later watcher of the same URL gets the final status at once.
        assertEquals(9994, until(watch(url), 9994).get(0).flag);

        // Asked for again, the zip recorded as done is fetched whole, not resumed from its end.
        LinkedBlockingQueue<Results> again = download(url, "boy_1.zip");
        until(again, 9992);
        until(again, 9994);
        // Exactly two requests reached the server, and the second has no Range line after it,
        // unlike the resumed request in the next test, so it started from byte 0.
        assertEquals(2, server.requests.size());
        assertEquals("GET /boy_1.zip HTTP/1.1", server.requests.get(1));
        // The file length after the second fetch still equals the first total, so the new bytes
        // replaced the old ones; had they been appended, a file of N bytes would now be 2N.
        assertEquals(file.length(), done.progress.totalSize);
    }

    @Test
    public void droppedDownloadEndsFailedAndRefreshTaskResumesIt() throws Exception {
        String url = server.url("girl_2");
        // The server cuts the response after 500 bytes, which the length check below confirms on
        // disk.
        server.dropAfter = 500;
        LinkedBlockingQueue<Results> events = download(url, "girl_2.zip");
        List<Results> untilFailed = until(events, 9995);
        Results failed = untilFailed.get(untilFailed.size() - 1);
        assertNotNull(failed.error);
        assertEquals(500, new File(saveDir, "girl_2.zip").length());

        // Wi-Fi back: FamilyCareWidget22 submits a RefreshTask, which resumes from byte 500.
        server.dropAfter = -1;
        // The refresh runs on an io thread, and the first watch subscription is still live, so the
        // same events queue receives the resumed download's statuses.
        manager.subscribeTask(new RefreshTask(manager)).subscribeOn(Schedulers.io()).subscribe();
        List<Results> seen = until(events, 9994);
        Results done = seen.get(seen.size() - 1);
        assertEquals(new File(saveDir, "girl_2.zip").length(), done.progress.totalSize);
        // The last request asks for bytes from 500, the size already on disk, so the download
        // continued rather than restarted.
        assertTrue(server.requests.toString(), server.requests.get(server.requests.size() - 1).endsWith("Range: bytes=500-"));
        try (ZipFile zip = new ZipFile(new File(saveDir, "girl_2.zip"))) {
            assertEquals(30, zip.size());
        }
    }

    @Test
    public void refreshReleasesTheRunningDownloadAndDropsTheQueued() throws Exception {
        // A server that takes the request and never answers keeps the worker busy with the first
        // download, so the second one waits in the queue.
        List<Socket> held = Collections.synchronizedList(new ArrayList<>());
        // Port 0 picks a free port; connections are accepted but never answered, so a request sent
        // there gets no response.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Accepted sockets stay open in held; the loop ends when accept throws once the try
            // block closes the server socket.
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        held.add(silent.accept());
                    }
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so a blocked accept cannot keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
            String stuck = "http://127.0.0.1:" + silent.getLocalPort() + "/boy_1.zip";
            download(stuck, "stuck.zip");
            for (int i = 0; i < 200 && held.isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertFalse(held.isEmpty());
            // This download targets the working zip server but has to wait behind the stuck one.
            LinkedBlockingQueue<Results> waiting = download(server.url("boy_1"), "boy_1.zip");
            for (int i = 0; i < 200 && manager.service.queue.isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertEquals(1, manager.service.queue.size());

            // Refresh has to release the hanging download and empty the queue, which the next loop
            // waits up to 200 × 25 ms = 5 s for.
            manager.refresh();
            for (int i = 0; i < 200 && !manager.service.queue.isEmpty(); i++) {
                Thread.sleep(25);
            }
            assertTrue(manager.service.queue.isEmpty());
            for (Socket socket : held) {
                socket.close();
            }
            // Gives a download that is still able to run half a second to reach the zip server
            // before the check that none did.
            Thread.sleep(500);
            assertTrue(server.requests.isEmpty());
            for (Results results : waiting) {
                assertEquals(9990, results.flag);
            }
        }
    }
}
