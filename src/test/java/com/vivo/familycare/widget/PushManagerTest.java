/*
 * Robolectric tests of the push layer: whether starting the application with networking authorised
 * and Wi-Fi connected binds push, how a refused bind is recorded, when a connectivity broadcast
 * binds again, which push id each brand gets, and how delivered messages are confirmed and refresh
 * the child list. Each test starts unbound. setUp clears the bind error, turns push off, drains
 * the main looper and then writes the bind-state field. tearDown clears that state, the device and
 * the sign-in. Only tests that go through startSignedIn create a backend, so tearDown stops it
 * only when one exists.
 */
package com.vivo.familycare.widget;

import static com.vivo.familycare.widget.core.CoreBackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.core.CoreBackendSupport;
import com.vivo.familycare.widget.manager.AccountManager;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.manager.PushIdManager;
import com.vivo.familycare.widget.manager.PushManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.List;

import app.alvalio.record.FfpmRecorder;
import pushsdk.PushSdkClient;
import pushsdk.PushService;
import standin.backend.FamilyCareBackend;

/**
 * Push binding at start and on connectivity, and transparent messages from the push service
 * reaching the backend and the widget's child list.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private FamilyCareWidgetApplication app;
    /**
     * Set only by startSignedIn and null in the other tests, which is why tearDown checks it
     * before stopping.
     */
    private FamilyCareBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (FamilyCareWidgetApplication) RuntimeEnvironment.getApplication();
        // Clears any bind error an earlier test configured, so the bind succeeds unless this test
        // sets an error itself.
        PushService.setBindError(0);
        PushSdkClient.getInstance(app).turnOffPush();
        // Draining the main looper runs any work that turning push off queued there before the
        // bind state is reset, so that work cannot land after the reset.
        shadowOf(Looper.getMainLooper()).idle();
        setBindState(0);
    }

    @After
    public void tearDown() throws Exception {
        PushService.setBindError(0);
        setBindState(0);
        LifecycleTest.resetDevice();
        if (backend != null) {
            backend.stop();
        }
        CoreBackendSupport.signOut();
    }

    /**
     * Writes the static field mBindPushState (hence the null target) by reflection, so a test can
     * force a state such as 2 or 3 without running a bind.
     */
    private static void setBindState(int state) throws Exception {
        Field field = PushManagerImpl.class.getDeclaredField("mBindPushState");
        field.setAccessible(true);
        field.setInt(null, state);
    }

    /**
     * Authorisation and a connected Wi-Fi network are put in place before onCreate, so the start
     * sees both already set.
     */
    private void startAuthorisedAndOnline() {
        Settings.Secure.putInt(app.getContentResolver(), "is_family_care_networking_authorized", 1);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.onCreate();
    }

    @Test
    public void authorisedOnlineStartQueriesTheStateAndBinds() throws Exception {
        startAuthorisedAndOnline();

        // In these tests state 2 goes with a bound push service.
        assertTrue(idleUntil(() -> PushManagerImpl.INSTANCE.getMBindPushState() == 2));
        assertTrue(PushService.isBound());
    }

    @Test
    public void refusedBindIsState3AndReportedToTheFaultRecorder() throws Exception {
        // The record count is taken before the start, so the first record this start adds sits at
        // index before, even if earlier tests left records.
        int before = FfpmRecorder.getInstance().getRecords().size();
        // The push service refuses the bind with this code, which the recorder entry must carry in
        // data1.
        PushService.setBindError(10003);

        startAuthorisedAndOnline();

        // The state and at least one new record are awaited together, so both assertions below run
        // only after the failure has been recorded.
        assertTrue(idleUntil(() -> PushManagerImpl.INSTANCE.getMBindPushState() == 3
                && FfpmRecorder.getInstance().getRecords().size() > before));
        assertFalse(PushService.isBound());
        FfpmRecorder.Record record = FfpmRecorder.getInstance().getRecords().get(before);
        assertEquals("10104_15", record.values.getAsString("subtype"));
        assertEquals("10003", record.values.getAsString("data1"));
    }

    @Test
    public void connectivityChangeBindsOnlyWhenNotBound() throws Exception {
        // The broadcast is addressed to the widget provider component, so that receiver handles
        // the connectivity change.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setComponent(
                new ComponentName(app, FamilyCareWidget22.class));
        // With state 2 forced, the broadcast must leave push unbound. The fixed 200 ms idle gives
        // any bind a chance to happen before the check.
        setBindState(2);
        app.sendBroadcast(change);
        CoreBackendSupport.idleFor(200);
        assertFalse(PushService.isBound());

        // With state 3, the same broadcast must bind push and move the state back to 2.
        setBindState(3);
        app.sendBroadcast(change);

        assertTrue(idleUntil(() -> PushManagerImpl.INSTANCE.getMBindPushState() == 2 && PushService.isBound()));
    }

    @Test
    public void pushIdIsTheOpenIdOnlyOnAVivoPhone() {
        CoreBackendSupport.signIn("open-9", "tok-9");
        // Reloading account data after signing in makes open-9 the account's open id. With brand
        // "other" no push id is returned, and with the other brand value the open id is returned.
        AccountManager.INSTANCE.initAccountData(false);
        ShadowBuild.setBrand("other");
        assertNull(PushIdManager.INSTANCE.getPushId());

        ShadowBuild.setBrand("vivo");
        assertEquals("open-9", PushIdManager.INSTANCE.getPushId());
    }

    /**
     * Starts a signed-in backend and turns push on, so messages from PushService reach the app.
     */
    private void startSignedIn() throws Exception {
        backend = CoreBackendSupport.startSignedIn(app);
        PushSdkClient.getInstance(app).turnOnPush(null);
    }

    @Test
    public void deliveredMessageIsConfirmedAndTheSameIdRefreshesOnce() throws Exception {
        startSignedIn();
        String message = "{\"messageId\":\"push-41\",\"messageType\":\"component_refresh\"}";

        // After the first delivery the backend has seen two child-list requests. The repeated
        // delivery with the same messageId is still confirmed, giving two "push-41" confirmations,
        // but it must add no request. The extra 500 ms idle and the count of 2 below check that.
        PushService.deliverMessage(app, message);
        assertTrue(idleUntil(() -> backend.getRequests("/widget/childList").size() == 2));
        PushService.deliverMessage(app, message);
        assertTrue(idleUntil(() -> backend.getConfirmedMessages().size() == 2));
        CoreBackendSupport.idleFor(500);

        assertEquals(List.of("push-41", "push-41"), backend.getConfirmedMessages());
        assertEquals(2, backend.getRequests("/widget/childList").size());
        assertEquals(2, AppWidgetDataManager.INSTANCE.getChildCount());
    }

    @Test
    public void badJsonThrowsOnTheMainLooperAndIsNotConfirmed() throws Exception {
        startSignedIn();

        PushService.deliverMessage(app, "not json");
        // The parse failure surfaces as a NullPointerException thrown while the main looper runs,
        // so this idle must throw. Reaching fail means the text was handled without error.
        try {
            CoreBackendSupport.idleFor(300);
            fail("bad JSON parsed");
        } catch (NullPointerException expected) {
            // GsonUtils.fromString gives null and ReceiveMsgManager casts it to NotiBean
        }
        // A second idle runs whatever was still queued when the exception broke the first, before
        // the test checks that nothing was confirmed.
        CoreBackendSupport.idleFor(300);
        assertTrue(backend.getConfirmedMessages().isEmpty());
    }
}
