/*
 * Drives the widget's resource download dialog under Robolectric. setUp places a widget with its
 * data service bound, and clickShader starts a local zip server, shows the download shader on that
 * widget, clicks it and returns the dialog it opens. Each shader test then clicks one button and
 * checks that the dialog closed, which tracker events were logged since the test began, the
 * download status and preference, the broadcasts sent or activities started, and whether the
 * shader remains. Tests fake no network, Wi-Fi or low storage by changing the active network or
 * re-registering StatFs stats, and tearDown restores the network and closes the server. Two more
 * tests cover the install declaration dialog and the storage permission dialog.
 */
package com.vivo.familycare.widget;

import static com.vivo.familycare.widget.ResourceDownloadTest.idleUntil;
import static com.vivo.familycare.widget.ResourceDownloadTest.shaderOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherStandIn;
import com.torviria.widget.button.VButton;
import com.vivo.common.dataReport.DataCollectCenter;
import com.vivo.common.util.NetworkUtils;
import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel;
import com.vivo.familycare.widget.service.WidgetDataService;
import com.vivo.familycare.widget.util.ActivityUtils;
import com.vivo.familycare.widget.util.AnimResourceUtils;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import zipserver.ZipServer;

/**
 * The resource download dialog a click on the widget's download shader opens, the install dialog
 * and the storage permission dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherStandIn launcher;
    /**
     * Id the launcher gave the placed widget; shaderOf looks for the shader inside that widget's
     * views.
     */
    private int widget;
    /**
     * Stays null until clickShader runs, so tearDown closes a server only in tests that clicked
     * the shader.
     */
    private ZipServer zips;
    /**
     * Read from NetworkUtils rather than fetched fresh, so the shadow the tests change is the one
     * the app's own code queries.
     */
    private ConnectivityManager connectivity;
    /**
     * Active network as setUp found it; tearDown puts it back because the manager outlives the
     * test inside the NetworkUtils singleton.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        // Runs the same static reset ResourceDownloadTest uses, so every test here starts from the
        // same static state.
        ResourceDownloadTest.resetStatics();
        // Overlay and media permissions are granted up front; the download dialog opens as an
        // application overlay window.
        shadowOf(app).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // the connectivity the app's NetworkUtils holds since its first use
        Field field = NetworkUtils.class.getDeclaredField("connectivityManager");
        // The field is private, so reflection must make it readable first.
        field.setAccessible(true);
        connectivity = (ConnectivityManager) field.get(NetworkUtils.INSTANCE);
        network = connectivity.getActiveNetworkInfo();
        // Gives external storage 2^20 blocks with 2^19 free and available, enough for the
        // download; the low-storage test later shrinks this to 100 blocks with none free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        DataCollectCenter.INSTANCE.selfInit(app);
        launcher = new LauncherStandIn();
        // The data service is registered before the widget is placed, in the same order
        // HostedWidget uses.
        launcher.registerService(WidgetDataService.class);
        // Null options: the widget is placed without an options Bundle.
        widget = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, null);
        // the placed widget binds its data service and shows its first (signed-out) state
        ResourceDownloadTest.idleUntil(() -> false, 500);
    }

    @After
    public void tearDown() throws Exception {
        // The no-network and Wi-Fi tests replace the active network on a manager that survives in
        // NetworkUtils, so it must be restored for the next test.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        if (zips != null) {
            zips.close();
        }
    }

    /** The shader AnimResourceUtils shows for a status the widget lacks, clicked: the download dialog. */
    private Dialog clickShader() throws Exception {
        // Serves one archive under this name; the download test later waits for three resource
        // paths, the same count passed here.
        zips = new ZipServer(Map.of("phone_boy_2", 3));
        zips.start();
        // The "m", 2 and "2*2" arguments given here are the same ones the download test later uses
        // to look up the downloaded resource paths.
        FcWidgetViewServiceModel.Companion.getInstance().showDownLoadShader(zips.url("phone_boy_2"), "phone_boy_2.zip",
                "m", 2, "phone", 1, "2*2");
        // Runs what the call posted to the main thread, so the shader exists in the widget's views
        // before the lookup.
        LauncherStandIn.idle();
        DownloadShaderRelativeLayout shader = shaderOf(launcher, widget);
        assertNotNull(shader);
        // performClick returns true only when a click listener ran, so this also checks that the
        // shader handles clicks.
        assertTrue(shader.performClick());
        LauncherStandIn.idle();
        // Robolectric keeps the most recently shown dialog; here that is the one the shader click
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Reads the text from a VButton or a TextView; any other view type fails the cast.
        return (view instanceof VButton ? ((VButton) view).getText() : ((TextView) view).getText()).toString();
    }

    private static List<Map<String, String>> events(int from, String id) {
        // Keeps only events at index from or later, in order, so events logged before the test
        // began are left out; from must not exceed the current size or subList throws.
        return Tracker.getSingleEvents().subList(from, Tracker.getSingleEvents().size()).stream()
                .filter(e -> e.getEventId().equals(id)).map(SingleEvent::getParams).collect(Collectors.toList());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadButtonStartsTheDownloadAndTellsTheCompanionApp() throws Exception {
        // Marks the event count before the click so events() sees only this test's events.
        int from = Tracker.getSingleEvents().size();
        Dialog dialog = clickShader();

        // The dialog window is an application overlay, which the SYSTEM_ALERT_WINDOW permission
        // granted in setUp allows.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals(app.getString(R.string.refresh_child_status), text(dialog, com.torviria.core.R.id.alertTitle));
        // Off Wi-Fi the message is formatted with a size argument; the Wi-Fi test expects a
        // different message without one.
        assertEquals(app.getString(R.string.down_load_widget_resource_description, 400), text(dialog, android.R.id.message));
        // button2 confirms, button3 defers the download to Wi-Fi and button1 cancels; the other
        // tests click these same ids.
        assertEquals(app.getString(R.string.download_confirm), text(dialog, android.R.id.button2));
        assertEquals(app.getString(R.string.down_load_when_connect_wifi), text(dialog, android.R.id.button3));
        assertEquals(app.getString(R.string.cancel), text(dialog, android.R.id.button1));
        // Showing the dialog logs exactly one event with this id.
        assertEquals(List.of(Map.of("network", "1", "source", "1", "exp", "1")), events(from, "A677|10003"));

        dialog.findViewById(android.R.id.button2).performClick();
        LauncherStandIn.idle();

        assertFalse(dialog.isShowing());
        // click 1 stands for confirm here; the later and cancel tests expect 2 and 3 for their
        // buttons.
        assertEquals(List.of(Map.of("click", "1", "network", "1", "source", "1")), events(from, "A677|10004"));
        // Confirm sets the download status to 1, while the no-network and low-storage tests expect
        // it to stay 0.
        assertEquals(1, StatusUtils.getResourceDownloadStatus());
        assertEquals(Boolean.TRUE, PreferenceModel.INSTANCE.get("download_resource_when_connect_wifi", false));
        // Only broadcasts addressed to a component in the companion package count: exactly two,
        // with the first going to its resource download receiver.
        List<Intent> sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getComponent() != null && i.getComponent().getPackageName().equals("com.vivo.familycare"))
                .collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals("com.vivo.familycare.action.DOWN_LOAD_RESOURCE", sent.get(0).getAction());
        assertEquals("familycare.action.DOWN_LOAD_RESOURCE", sent.get(1).getAction());
        assertEquals("com.vivo.mine.receiver.ResourceDownloadReceiver", sent.get(0).getComponent().getClassName());
        // Waits until the resource paths looked up with the shader's arguments number three.
        assertTrue(idleUntil(() -> AnimResourceUtils.INSTANCE.getSpecificResourcePaths(false, "m", 2, "2*2").size() == 3));
        // Once the resources are in place, the shader must leave the widget.
        assertTrue(idleUntil(() -> shaderOf(launcher, widget) == null));
    }

    @Test
    public void laterOnWifiHidesTheShaderAndDownloadsOnWifi() throws Exception {
        // Cleared first, so the true read after the click comes from the button and not from an
        // earlier test.
        PreferenceModel.INSTANCE.put("download_resource_when_connect_wifi", false);
        int from = Tracker.getSingleEvents().size();
        Dialog dialog = clickShader();

        dialog.findViewById(android.R.id.button3).performClick();
        LauncherStandIn.idle();

        assertFalse(dialog.isShowing());
        assertNull(shaderOf(launcher, widget));
        assertEquals(Boolean.TRUE, PreferenceModel.INSTANCE.get("download_resource_when_connect_wifi", false));
        assertEquals(List.of(Map.of("click", "2", "network", "1", "source", "1")), events(from, "A677|10004"));
        // The zip server got no request, so deferring to Wi-Fi downloads nothing yet.
        assertTrue(zips.requests.isEmpty());
    }

    @Test
    public void onWifiTheDialogOffersNoLaterButton() throws Exception {
        // Makes a connected Wi-Fi network active before the dialog is built; tearDown restores the
        // original.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        Dialog dialog = clickShader();

        assertEquals(app.getString(R.string.down_load_widget_resource_description_with_wifi), text(dialog, android.R.id.message));
        // On Wi-Fi the defer-to-Wi-Fi button is hidden, since the download can start at once.
        assertEquals(View.GONE, dialog.findViewById(android.R.id.button3).getVisibility());
    }

    @Test
    public void cancelHidesTheShader() throws Exception {
        int from = Tracker.getSingleEvents().size();
        Dialog dialog = clickShader();

        dialog.findViewById(android.R.id.button1).performClick();
        LauncherStandIn.idle();

        assertFalse(dialog.isShowing());
        assertNull(shaderOf(launcher, widget));
        // Cancel logs click 3 and hides the shader without contacting the server.
        assertEquals(List.of(Map.of("click", "3", "network", "1", "source", "1")), events(from, "A677|10004"));
        assertTrue(zips.requests.isEmpty());
    }

    @Test
    public void downloadWithoutNetworkOffersTheNetworkSettings() throws Exception {
        Dialog dialog = clickShader();
        // The network is removed only after the dialog opens, so the dialog still offers download,
        // but confirming finds no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        dialog.findViewById(android.R.id.button2).performClick();
        LauncherStandIn.idle();

        // The no-network dialog replaces the download dialog as the latest dialog shown.
        Dialog noNetwork = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        assertTrue(noNetwork.isShowing());
        assertEquals(app.getString(R.string.download_failed_tip_title), text(noNetwork, com.torviria.core.R.id.alertTitle));
        assertEquals(app.getString(R.string.set_up_network), text(noNetwork, android.R.id.button2));
        noNetwork.findViewById(android.R.id.button2).performClick();
        LauncherStandIn.idle();
        assertEquals("android.settings.SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // With no network the status stays 0 and the server sees no request.
        assertEquals(0, StatusUtils.getResourceDownloadStatus());
        assertTrue(zips.requests.isEmpty());
    }

    @Test
    public void downloadLargerThanTheFreeSpaceOffersTheStorageSettings() throws Exception {
        Dialog dialog = clickShader();
        // External storage is shrunk to 100 blocks with none free after the dialog opens, so the
        // download no longer fits when confirm is clicked.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);

        dialog.findViewById(android.R.id.button2).performClick();
        LauncherStandIn.idle();

        Dialog lowStorage = ShadowDialog.getLatestDialog();
        assertTrue(lowStorage.isShowing());
        assertEquals(app.getString(R.string.low_storage_title), text(lowStorage, com.torviria.core.R.id.alertTitle));
        assertEquals(app.getString(R.string.low_storage_content, 1), text(lowStorage, android.R.id.message));
        assertEquals(app.getString(R.string.confirm), text(lowStorage, android.R.id.button2));
        lowStorage.findViewById(android.R.id.button2).performClick();
        LauncherStandIn.idle();
        assertFalse(lowStorage.isShowing());
        // The low-storage dialog's confirm button opens the storage settings screen.
        assertEquals("android.settings.MEMORY_CARD_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, StatusUtils.getResourceDownloadStatus());
        assertTrue(zips.requests.isEmpty());
    }

    @Test
    public void installDialogInstallButtonOpensTheInstaller() throws Exception {
        // An empty temp file with an APK suffix; only its path is handed to the install dialog.
        File apk = File.createTempFile("FamilyCare", ".apk");

        ActivityUtils.INSTANCE.startInstallDeclarationDialogActivity(app, apk.getPath());
        LauncherStandIn.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.install_host_app_declaration), text(dialog, com.torviria.core.R.id.alertTitle));
        // In this dialog button1 installs and button2 cancels, the reverse of the download
        // dialog's button order.
        assertEquals(app.getString(R.string.install), text(dialog, android.R.id.button1));
        assertEquals(app.getString(R.string.cancel), text(dialog, android.R.id.button2));
        dialog.findViewById(android.R.id.button1).performClick();
        LauncherStandIn.idle();
        assertFalse(dialog.isShowing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer gets a content Uri it is granted to read, not a file Uri
        assertEquals(ContentResolver.SCHEME_CONTENT, install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the Uri for reading succeeds, so it resolves to a real file through the content
        // resolver.
        assertNotNull(app.getContentResolver().openFileDescriptor(install.getData(), "r"));
    }

    /** Nothing in the app shows this dialog; its public API: cancel hides the shader, the other button opens the app's details. */
    @Test
    public void storageDialogCancelHidesTheShaderAndGoToSettingsOpensTheAppDetails() throws Exception {
        // The no-argument overload shows the shader; it must be present so that the cancel check
        // at the end has something to hide.
        FcWidgetViewServiceModel.Companion.getInstance().showDownLoadShader();
        LauncherStandIn.idle();
        assertNotNull(shaderOf(launcher, widget));

        StorageAuthorityDialog dialog = new StorageAuthorityDialog();
        dialog.show();
        LauncherStandIn.idle();
        // Opening the app's details screen for the widget's package closes the dialog and leaves
        // the shader in place.
        dialog.findViewById(R.id.goto_app_setting).performClick();
        LauncherStandIn.idle();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.vivo.familycare.widget", details.getDataString());
        assertFalse(dialog.isShowing());
        assertNotNull(shaderOf(launcher, widget));

        // A new dialog is needed for the cancel path because the first one has already closed.
        dialog = new StorageAuthorityDialog();
        dialog.show();
        dialog.findViewById(R.id.dialog_cancel).performClick();
        LauncherStandIn.idle();
        assertFalse(dialog.isShowing());
        assertNull(shaderOf(launcher, widget));
    }
}
