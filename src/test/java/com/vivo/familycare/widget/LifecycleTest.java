/*
 * Sends the widget provider's broadcasts and configuration changes to the application and checks
 * their effects on shared state: the disable flag in ServiceUtils, the stored widget count, push
 * binding, content observers, the page each widget shows, and the child list requests a local
 * backend records. setUp points CommonOperation at the app, turns push off and clears the
 * per-process device caches. tearDown clears the disable flag, clears those caches again, stops
 * any backend and signs out. Tests that need a signed-in parent start the backend through
 * CoreBackendSupport and poll with idleUntil until the expected requests or views appear.
 */
package com.vivo.familycare.widget;

import static com.vivo.familycare.widget.core.CoreBackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.launcher2.LauncherStandIn;
import com.vivo.common.util.DeviceUtil;
import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.core.CoreBackendSupport;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.manager.VivoLauncherStateManager;
import com.vivo.familycare.widget.service.WidgetDataService;
import com.vivo.familycare.widget.util.ServiceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;

import pushsdk.PushInitConfig;
import pushsdk.PushSdkClient;
import pushsdk.PushService;
import standin.backend.FamilyCareBackend;
import standin.backend.FamilyCareBackend.RecordedRequest;

/**
 * The widget's lifecycle broadcasts, id migration, configuration, connectivity and account changes.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private FamilyCareWidgetApplication app;
    /**
     * Set only by tests that sign in; tearDown stops it only when it is set.
     */
    private FamilyCareBackend backend;
    /**
     * The provider component every broadcast here is addressed to, so the broadcast reaches the
     * widget's receiver directly.
     */
    private final ComponentName widget = new ComponentName("com.vivo.familycare.widget",
            FamilyCareWidget22.class.getName());

    @Before
    public void setUp() throws Exception {
        app = (FamilyCareWidgetApplication) RuntimeEnvironment.getApplication();
        CommonOperation.INSTANCE.setApplicationContext(app);
        // Each test starts with push off; the push tests turn it on themselves.
        PushSdkClient.getInstance(app).turnOffPush();
        // Runs what turning push off posted before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
        resetDevice();
    }

    /** The device type and the desktop layout are read once per process. */
    static void resetDevice() throws Exception {
        // Clears the cached device type and the launcher state manager's resolver and desktop
        // style, so a device type property or desktop layout setting one test overrides is not
        // hidden by values cached in another test.
        setStatic(DeviceUtil.class, "sDeviceType", "");
        setStatic(VivoLauncherStateManager.class, "mContentResolver", null);
        setStatic(VivoLauncherStateManager.class, "mDesktopStyle", -1);
    }

    @After
    public void tearDown() throws Exception {
        // The disabled test sets this static flag; clearing it keeps later tests from starting
        // with the widget disabled.
        ServiceUtils.INSTANCE.setWidgetDisable(false);
        resetDevice();
        if (backend != null) {
            backend.stop();
        }
        // Signs out even when no backend ran, so no account carries over into the next test.
        CoreBackendSupport.signOut();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static boolean widgetDisabled() throws Exception {
        Field field = ServiceUtils.class.getDeclaredField("widgetDisable");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    private void send(String action) {
        // Addressed to the provider with widget id 7; idling the main looper afterwards ensures
        // the receiver has run before the assertions.
        app.sendBroadcast(new Intent(action).setComponent(widget).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count() {
        // The stored widget count, or 0 when none has been stored.
        return (Integer) PreferenceModel.INSTANCE.get("widget_count_in_desk", 0);
    }

    private void startSignedIn() throws Exception {
        backend = CoreBackendSupport.startSignedIn(app);
    }

    @Test
    public void enabledAllowsServiceBindsAgainAndTurnsPushOn() throws Exception {
        // Push is initialised as enabled and the widget is marked disabled, so the ENABLED
        // broadcast must both clear the flag and bind push.
        PushInitConfig config = new PushInitConfig();
        config.enabled = true;
        PushSdkClient.getInstance(app).initialize(config);
        ServiceUtils.INSTANCE.setWidgetDisable(true);

        send(AppWidgetManager.ACTION_APPWIDGET_ENABLED);

        assertFalse(widgetDisabled());
        assertTrue(PushService.isBound());
    }

    @Test
    public void deletedCountsDownButNotBelowZero() {
        // From 1, one delete reaches 0; a second delete must leave 0 rather than -1.
        PreferenceModel.INSTANCE.put("widget_count_in_desk", 1);

        send(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        assertEquals(0, count());
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED);
        assertEquals(0, count());
    }

    /** Stands in for the end of the process: exitProcess throws it instead of stopping the JVM. */
    private static final class ProcessExit extends SecurityException {
        /**
         * The status passed to System.exit, which the disabled test expects to be 0.
         */
        final int status;

        ProcessExit(int status) {
            this.status = status;
        }
    }

    @Test
    public void disabledTurnsPushAndObserversOffThenEndsTheProcess() throws Exception {
        // Push is bound, three widgets are counted and the networking-authorized setting has an
        // observer, so the test can see each one undone.
        PushSdkClient.getInstance(app).turnOnPush(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushService.isBound());
        PreferenceModel.INSTANCE.put("widget_count_in_desk", 3);
        assertFalse(shadowOf(app.getContentResolver()).getContentObservers(
                Settings.Secure.getUriFor("is_family_care_networking_authorized")).isEmpty());

        // Allows every permission but throws ProcessExit on exit, so the exit call unwinds out of
        // send instead of stopping the JVM; finally removes it so later tests run without it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessExit(status);
            }
        });
        try {
            send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
            // Reached only if the broadcast returns without calling exit.
            fail("the process did not end");
        } catch (ProcessExit exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(null);
        }
        // Runs any work still on the main looper before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(PushService.isBound());
        assertEquals(0, count());
        assertTrue(widgetDisabled());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(
                Settings.Secure.getUriFor("is_family_care_networking_authorized")).isEmpty());
    }

    @Test
    public void changeType3MovesTheOldWidgetsPageToTheNewIdAfter500ms() throws Exception {
        LauncherStandIn launcher = new LauncherStandIn();
        launcher.registerService(WidgetDataService.class);
        // Two widgets on one launcher serve as the old and new ids of the migration.
        int oldId = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, null);
        int newId = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, null);
        startSignedIn();
        ViewPager oldPager = launcher.viewOf(oldId).findViewById(R.id.viewPage_id);
        ViewPager newPager = launcher.viewOf(newId).findViewById(R.id.viewPage_id);
        // Waits until the new pager has more than two pages, so pages 1 and 2 both exist.
        assertTrue(idleUntil(() -> newPager.getAdapter() != null && newPager.getAdapter().getCount() > 2));
        // Picks whichever of pages 1 and 2 the new pager is not showing (it shows 2, so page is 1;
        // otherwise page is 2), so the move can be seen.
        int page = newPager.getCurrentItem() == 2 ? 1 : 2;
        oldPager.setCurrentItem(page);
        CoreBackendSupport.idleFor(300);
        // After 300 ms the old widget's stored status equals the page it was turned to.
        assertEquals(page, AppWidgetDataManager.INSTANCE.getWidgetStatus(oldId));
        HashMap<Integer, Integer> ids = new HashMap<>();
        ids.put(oldId, newId);

        // Change type 3 with the old-to-new id map moves the old widget's page to the new id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(widget)
                .putExtra("widget_change_type", 3).putExtra("widget_id", ids));
        // At 499 ms the new pager still shows the other page; for example, with page 1 it still
        // shows 2. Only the final millisecond, reaching 500, moves it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(page == 2 ? 1 : 2, newPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals(page, newPager.getCurrentItem());
        // Afterwards the old id's stored status is back to 0.
        assertEquals(0, AppWidgetDataManager.INSTANCE.getWidgetStatus(oldId));
    }

    @Test
    public void everyConfigurationChangeSendsTheRestartThatRerunsOnUpdate() {
        PreferenceModel.INSTANCE.put("widget_count_in_desk", 4);
        // Four widgets are stored and the device type property is overridden before the change.
        ShadowSystemProperties.override("ro.vivo.device.type", "bar");

        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.vivo.familycare.widget.restart".equals(i.getAction()) && widget.equals(i.getComponent())));
        assertEquals(0, count()); // onUpdate stored the number placed: none here
    }

    @Test
    @Config(qualifiers = "w900dp-h1000dp-xhdpi")
    public void foldChangeOnA5x6FoldableReloadsTheChildren() throws Exception {
        startSignedIn();
        ShadowSystemProperties.override("ro.vivo.device.type", "foldable");
        // The device reports itself as foldable, and the desktop layout setting is written before
        // the configuration change.
        Settings.System.putInt(app.getContentResolver(), "current_desktop_layout", 2);

        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));

        // Waits for a second child list request after the change.
        assertTrue(idleUntil(() -> backend.getRequests("/widget/childList").size() == 2));
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        CoreBackendSupport.idleFor(500);
        // A second identical change, followed by 500 ms of idling, adds no request, so the count
        // stays 2.
        assertEquals(2, backend.getRequests("/widget/childList").size());
    }

    @Test
    public void connectivityAsParentReloadsTheChildren() throws Exception {
        startSignedIn();
        // Reloading on connectivity applies to the parent role, which sign-in stored.
        assertEquals("parent", PreferenceModel.INSTANCE.get("account_role", ""));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setComponent(widget));

        assertTrue(idleUntil(() -> backend.getRequests("/widget/childList").size() == 2));
    }

    @Test
    public void signOutShowsTheBindTipAndAnotherParentsSignInShowsTheirChild() throws Exception {
        LauncherStandIn launcher = new LauncherStandIn();
        launcher.registerService(WidgetDataService.class);
        int id = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, null);
        ViewGroup root = launcher.viewOf(id).findViewById(R.id.root_layout);
        ViewPager pager = launcher.viewOf(id).findViewById(R.id.viewPage_id);
        // Extends the TWO_CHILDREN reply with a second parent account, open-2, that has one child,
        // Cat, by replacing the reply's closing brackets.
        backend = CoreBackendSupport.startSignedIn(app, CoreBackendSupport.TWO_CHILDREN.replace("]}]}",
                "]},{\"openId\":\"open-2\",\"token\":\"tok-2\",\"account\":\"parent-2\",\"role\":\"parent\","
                + "\"children\":[{\"account\":\"kid-c\",\"nickName\":\"Cat\",\"gender\":\"m\",\"useStatus\":1,"
                + "\"isLogin\":true,\"lastStatus\":1,\"deviceType\":\"phone\",\"order\":1}]}]}"));
        // Waits until the first parent's children are loaded and the pager has four pages.
        assertTrue(idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));

        CoreBackendSupport.signOut();
        // Account listeners are notified after sign-out, so the widget shows the bind tip and the
        // stored open id is cleared.
        BBKAccountManager.getInstance().notifyAccountsUpdated();
        assertTrue(idleUntil(() -> WidgetPlacementTest.bindTip(root) != null));
        // The "x" default shows that the stored value is empty rather than absent.
        assertEquals("", PreferenceModel.INSTANCE.get("account_open_id", "x"));

        CoreBackendSupport.signIn("open-2", "tok-2");
        // Signing in as the second parent and notifying listeners switches the widget to one page
        // showing Cat, with the bind tip gone.
        BBKAccountManager.getInstance().notifyAccountsUpdated();
        assertTrue(idleUntil(() -> WidgetPlacementTest.bindTip(root) == null && pager.getAdapter().getCount() == 1
                && "Cat".equals(((TextView) pager.getChildAt(pager.getCurrentItem())
                .findViewById(R.id.child_nickname)).getText().toString())));
        // The second child list request carried the second parent's open id and token in its
        // headers.
        RecordedRequest children = backend.getRequests("/widget/childList").get(1);
        assertEquals("open-2", children.header("openId"));
        assertEquals("tok-2", children.header("token"));
    }
}
