/*
 * Robolectric tests of the application start. Lazy application loading lets startWith prepare the
 * device before the first getApplication call runs onCreate. The helper sets a signed-in account
 * through system properties, a brand, a companion package whose metadata enables the authority
 * query, and the networking-authorised setting. It then builds the application and returns the
 * messages logged under the FamilyCareApplication tag. The authorised test waits for the
 * dispatcher to reach state 2 and checks login, push and analytics, while the unauthorised test
 * checks that push and analytics log nothing.
 */
package com.vivo.familycare.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.familycare.widget.manager.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.upload.Defaults;
import app.upload.Dispatcher;

/** The start: FamilyCareWidgetApplication.onCreate as the host runs it, with the device set up first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @After
    public void signOut() {
        // Sign-in is held in a system property, which outlives the test, so it is cleared after
        // each one.
        System.setProperty("standin.account.login", "false");
    }

    private static List<String> startWith(boolean authorised) {
        System.setProperty("standin.account.login", "true");
        System.setProperty("standin.account.openid", "open-start");
        ShadowBuild.setBrand("vivo");
        // The package and the setting go through the system context because the application does
        // not exist yet. Both are then visible when onCreate runs.
        Context system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.vivo.familycare";
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        companion.applicationInfo.metaData = new Bundle();
        companion.applicationInfo.metaData.putBoolean("family_care_support_authority_query", true);
        shadowOf(system.getPackageManager()).installPackage(companion);
        Settings.Secure.putInt(system.getContentResolver(), "is_family_care_networking_authorized", authorised ? 1 : 0);

        // This first call builds the application and runs onCreate with everything above in place.
        RuntimeEnvironment.getApplication();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FCW.FamilyCareApplication")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void authorisedStartInitialisesHttpDnsAccountPushAndAnalytics() throws Exception {
        List<String> log = startWith(true);

        // The dispatcher is looked up by package name and polled for up to 5 seconds, because it
        // reaches state 2 away from the test thread. The assertion fails if it never does.
        Dispatcher dispatcher = (Dispatcher) ((ConcurrentHashMap<?, ?>) Defaults.DEFAULT.store).get("com.vivo.familycare.widget");
        long end = System.currentTimeMillis() + 5000;
        while (dispatcher.state != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, dispatcher.state);
        assertTrue(AccountManager.INSTANCE.getIsLogin());
        assertEquals("open-start", AccountManager.INSTANCE.getAccountOpenid());
        assertTrue(log.toString(), log.contains("push is initialized"));
        assertTrue(log.toString(), log.contains("onCreate: vCode is initialized"));
        assertTrue(com.vivo.vcode.TrackerConfig.isTrackerEnabled());
    }

    @Test
    public void unauthorisedStartSkipsPushAndAnalytics() {
        List<String> log = startWith(false);

        assertFalse(log.toString(), log.contains("push is initialized"));
        assertFalse(log.toString(), log.contains("onCreate: vCode is initialized"));
    }
}
