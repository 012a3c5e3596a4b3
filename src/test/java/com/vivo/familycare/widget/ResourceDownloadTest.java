/*
 * Robolectric tests of animation-resource downloading. A widget is placed on a launcher, a local
 * backend's animation catalogue points at a local zip server, and AnimResourceUtils fetches,
 * unzips and reports frames. setUp resets process-wide static fields by reflection, so each test
 * starts as a fresh process would, then places a FamilyCareWidget22 bound to WidgetDataService.
 * Download tests must call startServers first to get the servers and a signed-in account. The
 * tests cover the shader shown without permission, a full download and its report, a dropped
 * download resumed with a Range request once Wi-Fi returns, and Wi-Fi loss dropping queued
 * automatic downloads. tearDown stops the servers and clears the sign-in property and the cached
 * network acceptance.
 */
package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.launcher2.LauncherStandIn;
import com.vivo.familycare.widget.core.CoreBackendSupport;
import com.vivo.common.dataReport.DataCollectCenter;
import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.manager.AccountManager;
import com.vivo.familycare.widget.service.WidgetDataService;
import com.vivo.familycare.widget.util.AnimResourceUtils;
import com.vivo.familycare.widget.util.ConnectionUtils;
import com.vivo.familycare.widget.util.ServiceUtils;
import com.vivo.familycare.widget.util.StatusUtils;
import com.vivo.familycare.widget.view.DownloadShaderRelativeLayout;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.bean.SingleEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.client.RequestManager;
import app.database.DatabaseHelper;
import standin.backend.FamilyCareBackend;
import zipserver.ZipServer;

/**
 * Animation resources: the companion app's download broadcast, the query at the backend, the zip
 * fetched from the zip stand-in, unzipped into the resource directory and reported.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FamilyCareBackend backend;
    private ZipServer zips;
    private LauncherStandIn launcher;
    /**
     * The id the launcher returned for the placed widget, used to find its views.
     */
    private int widget;

    @Before
    public void setUp() throws Exception {
        // Static state is reset before the launcher exists, so the widget's first bind finds no
        // service, request manager or database left from an earlier test.
        resetStatics();
        launcher = new LauncherStandIn();
        launcher.registerService(WidgetDataService.class);
        widget = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, null);
        // the placed widget binds its data service and shows its first (signed-out) state
        idleUntil(() -> false, 500);
    }

    @After
    public void tearDown() throws Exception {
        if (backend != null) {
            backend.stop();
        }
        if (zips != null) {
            zips.close();
        }
        System.setProperty("standin.account.login", "false");
        // Sets the cached mIsNetworkAccepted back to null, so the next test does not start with
        // this test's value.
        Field accepted = ConnectionUtils.class.getDeclaredField("mIsNetworkAccepted");
        accepted.setAccessible(true);
        accepted.set(null, null);
    }

    /** Process-wide state of the objects under test, as a fresh process has it. */
    static void resetStatics() throws Exception {
        // Removes unpacked resources, so frame lookups find nothing until a test writes or
        // downloads frames.
        deleteTree(new File(AnimResourceUtils.INSTANCE.getROOT_DIRECTORY_PATH()));
        for (String name : new String[]{"mLastOnActiveTime", "isDownloadSuccessReported", "eacces", "isContinueDownload"}) {
            Field field = AnimResourceUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            // Each named field is set to 0 if it is a long, false if it is a boolean, and null
            // otherwise.
            field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == boolean.class ? false : null);
        }
        // Empties the URL set that the Wi-Fi test later waits to see its stuck URL leave.
        downloading().clear();
        // Nulls the singletons, so the code under test builds new ones instead of reusing those
        // tied to an earlier test's app.
        RequestManager.instance = null;
        RequestManager.initialized = false;
        DatabaseHelper.instance = null;
        // the widget binds the data service of this test's app
        for (String name : new String[]{"mService", "mBindServiceToInitWidget"}) {
            Field field = ServiceUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? false : null);
        }
        // Back to status 0, the value under which the Wi-Fi test shows queued downloads being
        // dropped.
        StatusUtils.setResourceDownloadStatus(0);
    }

    /**
     * Deletes depth-first, children before their directory, because a non-empty directory cannot
     * be deleted. A missing path lists null children, and its delete just returns false.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    @SuppressWarnings("unchecked")
    static Set<String> downloading() throws Exception {
        Field field = AnimResourceUtils.class.getDeclaredField("mDownLoadUrls");
        field.setAccessible(true);
        return (Set<String>) field.get(AnimResourceUtils.INSTANCE);
    }

    /**
     * Looks only at the direct children of root_layout. Null means the widget is not showing the
     * download shader, which tests assert after a success or a failure.
     */
    static DownloadShaderRelativeLayout shaderOf(LauncherStandIn launcher, int id) {
        ViewGroup root = launcher.viewOf(id).findViewById(R.id.root_layout);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof DownloadShaderRelativeLayout) {
                return (DownloadShaderRelativeLayout) child;
            }
        }
        return null;
    }

    static boolean idleUntil(Condition condition) throws Exception {
        return idleUntil(condition, 20000);
    }

    /**
     * Polls for up to millis of wall-clock time. Each round drains the main looper, checks the
     * condition and sleeps 20 ms so the server threads can progress. It returns false on timeout
     * instead of throwing, so a never-true condition just runs the looper for that long.
     */
    static boolean idleUntil(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A boolean check that may throw, so conditions can call reflective helpers such as
     * downloading().
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Signed in and networking granted, the backend's catalogue points at the zip stand-in's frames. */
    void startServers(String catalogueEntries) throws Exception {
        // The zip server's catalogue maps phone_boy_2 to 3, which matches the three frames the
        // download test later finds.
        Map<String, Integer> catalogue = new TreeMap<>();
        catalogue.put("phone_boy_2", 3);
        zips = new ZipServer(catalogue);
        zips.start();
        File data = Files.createTempFile("backend", ".json").toFile();
        // The ZIP placeholder in each entry is replaced with the zip server's URL for phone_boy_2,
        // so the backend hands the client a reachable address. The single account has no children.
        String json = "{\"accounts\":[{\"openId\":\"open-1\",\"token\":\"tok-1\",\"account\":\"parent-1\","
                + "\"role\":\"parent\",\"children\":[]}],\"animations\":[" + catalogueEntries.replace("ZIP", zips.url("phone_boy_2")) + "]}";
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // start(0) lets the backend take a free port, and pointClientAt aims the app's client at
        // it.
        backend = new FamilyCareBackend(data).start(0);
        CoreBackendSupport.pointClientAt(backend);

        // The authorisation setting is written before checkNetworkingAuthority reads it.
        Settings.Secure.putInt(app.getContentResolver(), "is_family_care_networking_authorized", 1);
        ConnectionUtils.INSTANCE.checkNetworkingAuthority();
        // The account properties are set before notifyAccountsUpdated, and the login is awaited,
        // so callers start signed in.
        System.setProperty("standin.account.login", "true");
        System.setProperty("standin.account.openid", "open-1");
        System.setProperty("standin.account.token", "tok-1");
        System.setProperty("standin.account.uuid", "uuid-open-1");
        BBKAccountManager.getInstance().notifyAccountsUpdated();
        assertTrue(idleUntil(() -> AccountManager.INSTANCE.getIsLogin()));
        // Registers statistics for the external storage directory, so StatFs queries on it return
        // these block counts.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Catalogue entry for gender m, status 2 and measurement 2*2. startServers replaces its ZIP
     * url, and fileName names the archive on the zip server.
     */
    static final String PHONE_BOY_2 = "{\"deviceType\":\"phone\",\"gender\":\"m\",\"measurement\":\"2*2\",\"status\":2,"
            + "\"size\":1.0,\"url\":\"ZIP\",\"fileName\":\"phone_boy_2\"}";

    /** Every 2*2 status folder holds its frames except the phone boy's status 2. */
    static void allFramesButPhoneBoy2() throws Exception {
        // Writes two one-byte frames into every phone and pad status folder under 2_2 for both
        // genders, except Phone/Boy/2. That folder is the only one left to download: (8 phone + 9
        // pad) × 2 genders = 34 folders, minus one, gives 33.
        String root = AnimResourceUtils.INSTANCE.getROOT_DIRECTORY_PATH() + "/2_2/";
        int[] phone = {1, 2, 3, 4, 5, 6, 99, 100};
        int[] pad = {1, 3, 4, 5, 6, 7, 8, 9, 10};
        for (String gender : new String[]{"Boy", "Girl"}) {
            for (int status : phone) {
                if (!(gender.equals("Boy") && status == 2)) {
                    frames(new File(root + "Phone/" + gender + "/" + status));
                }
            }
            for (int status : pad) {
                frames(new File(root + "Pad/" + gender + "/" + status));
            }
        }
    }

    private static void frames(File dir) throws Exception {
        dir.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Files.write(new File(dir, "f(" + i + ").png").toPath(), new byte[]{1});
        }
    }

    @Test
    public void withoutStoragePermissionTheWidgetShowsTheDownloadShader() {
        // With the media permissions denied, the download broadcast must leave the shader on the
        // widget.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        app.sendBroadcast(new Intent("com.vivo.familycare.widget.action.DOWN_LOAD_RESOURCE"));
        LauncherStandIn.idle();

        assertNotNull(shaderOf(launcher, widget));
    }

    @Test
    public void downloadBroadcastFetchesUnzipsAndReportsTheMissingFrames() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        startServers(PHONE_BOY_2);
        allFramesButPhoneBoy2();
        DataCollectCenter.INSTANCE.selfInit(app);
        // Events are counted first, so the first event after this index is this download's report.
        int events = Tracker.getSingleEvents().size();

        app.sendBroadcast(new Intent("com.vivo.familycare.widget.action.DOWN_LOAD_RESOURCE"));

        assertTrue(idleUntil(() -> Tracker.getSingleEvents().size() > events));
        SingleEvent event = Tracker.getSingleEvents().get(events);
        assertEquals("A677|10005", event.getEventId());
        assertEquals(Map.of("3dsucceed", "1", "network", "1", "source", "1"), event.getParams());
        assertEquals(Boolean.TRUE, PreferenceModel.INSTANCE.get("download_resource_when_connect_wifi", false));
        // One animation query and one plain GET for phone_boy_2.zip show that only the missing
        // folder was fetched.
        assertEquals(1, backend.getRequests("/v3/animation").size());
        assertEquals(List.of("GET /phone_boy_2.zip HTTP/1.1"), zips.requests);
        // The lookup for gender m, status 2 and measurement 2*2 now finds the 3 unzipped frames,
        // named after the archive, in Phone/Boy/2.
        List<String> frames = AnimResourceUtils.INSTANCE.getSpecificResourcePaths(false, "m", 2, "2*2");
        assertEquals(3, frames.size());
        assertTrue(frames.get(0), frames.get(0).endsWith("/2_2/Phone/Boy/2/phone_boy_2(1).png"));
        assertNull(shaderOf(launcher, widget));
    }

    @Test
    public void droppedDownloadEndsFailedAndWifiBackResumesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        startServers(PHONE_BOY_2);
        allFramesButPhoneBoy2();
        PreferenceModel.INSTANCE.put("download_resource_when_connect_wifi", false);
        // The failure count is read first, because the dropped download must raise it by exactly
        // one.
        int failures = (Integer) PreferenceModel.INSTANCE.get("download_failed_count", 0);
        long before = System.currentTimeMillis();
        // the widget asks for a status it lacks: with no Wi-Fi preference the shader offers the download
        ServiceUtils.INSTANCE.getSpecificResourceInfo("phone", 2, "m", 1, "2*2");
        assertTrue(idleUntil(() -> shaderOf(launcher, widget) != null));
        DownloadShaderRelativeLayout shader = shaderOf(launcher, widget);
        // the launcher lays the widget out as it draws it
        launcher.savePng(widget, new File("target/resource-download-shader.png"));
        View tip = shader.findViewById(R.id.tvDonwload);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The zip server cuts the response after 100 bytes, which is why the resume later asks for
        // bytes=100-.
        zips.dropAfter = 100;

        // the user's download, as the dialog starts it
        StatusUtils.setResourceDownloadStatus(1);
        ServiceUtils.INSTANCE.downLoadResource(zips.url("phone_boy_2"), "phone_boy_2.zip", AnimResourceUtils.INSTANCE.getZIP_SAVE_PATH(),
                "m", 2, "phone", "2*2");

        // Once the failure is recorded, the tip is hidden, the shader is gone, the queue is empty
        // and no frames exist for that status.
        assertTrue(idleUntil(() -> (Integer) PreferenceModel.INSTANCE.get("download_failed_count", 0) == failures + 1));
        assertTrue((Long) PreferenceModel.INSTANCE.get("last_download_failed_time", 0L) >= before);
        assertEquals(View.GONE, tip.getVisibility());
        assertNull(shaderOf(launcher, widget));
        assertTrue(AnimResourceUtils.INSTANCE.isDownLoadQueueEmpty());
        assertTrue(AnimResourceUtils.INSTANCE.getSpecificResourcePaths(false, "m", 2, "2*2").isEmpty());

        // Wi-Fi connected: the widget refreshes the downloader, which resumes the dropped zip
        zips.dropAfter = -1;
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));

        assertTrue(idleUntil(() -> AnimResourceUtils.INSTANCE.getSpecificResourcePaths(false, "m", 2, "2*2").size() == 3));
        // Request 1 is the resumed one. Its Range starts at the 100 bytes already saved.
        assertEquals(zips.requests.toString(), "GET /phone_boy_2.zip HTTP/1.1 Range: bytes=100-", zips.requests.get(1));
    }

    @Test
    public void wifiOffDropsQueuedAutomaticDownloadsButNotTheUsersOwn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // a source that takes the request and never answers keeps the downloader busy
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Loopback socket on a system-chosen port with a backlog of 50. Accepted sockets are held
        // open and never answered, and the loop ends when accept throws after the socket is
        // closed.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (IOException ignored) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        String stuck = "http://127.0.0.1:" + silent.getLocalPort() + "/a.zip";
        try {
            AnimResourceUtils.INSTANCE.downLoadResource(app, stuck, "a.zip",
                    AnimResourceUtils.INSTANCE.getZIP_SAVE_PATH(), "m", 3, "phone", "2*2");
            assertTrue(idleUntil(() -> !held.isEmpty()));
            // so the next download waits in the queue
            AnimResourceUtils.INSTANCE.downLoadResource(app, "http://127.0.0.1:" + silent.getLocalPort() + "/b.zip", "b.zip",
                    AnimResourceUtils.INSTANCE.getZIP_SAVE_PATH(), "m", 4, "phone", "2*2");
            // Only b.zip is queued, because a.zip already occupies the downloader.
            assertTrue(idleUntil(() -> RequestManager.instance.service.queue.size() == 1));
            Intent wifiOff = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);

            // the user's own download (status 1) goes on without Wi-Fi
            StatusUtils.setResourceDownloadStatus(1);
            app.sendBroadcast(wifiOff);
            // A never-true condition just runs the looper for 300 ms. The queue must still hold
            // b.zip under status 1.
            idleUntil(() -> false, 300);
            assertEquals(1, RequestManager.instance.service.queue.size());

            StatusUtils.setResourceDownloadStatus(0);
            app.sendBroadcast(wifiOff);
            assertTrue(idleUntil(() -> RequestManager.instance.service.queue.isEmpty()));
        } finally {
            // the stuck download fails once its source is gone
            silent.close();
            for (Socket socket : held) {
                socket.close();
            }
            // The finally waits until the stuck URL leaves the downloading set, so the next test
            // does not start with it.
            assertTrue(idleUntil(() -> !downloading().contains(stuck)));
        }
    }
}
