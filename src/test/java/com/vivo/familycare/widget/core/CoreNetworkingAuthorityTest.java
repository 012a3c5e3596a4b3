/*
 * A single Robolectric test. It installs the companion package, which advertises the authority
 * query, and sets networking to denied in secure settings. It then checks that init fails and that
 * a child-list call errors without any request reaching FamilyCareBackend. Finally it grants the
 * setting and waits for the child list to arrive. The stored is_networking_accepted value goes
 * from 0 before the grant to 1 after it. tearDown stops the backend and signs out, since both
 * would otherwise outlive the test.
 */
package com.vivo.familycare.widget.core;

import static com.vivo.familycare.widget.core.CoreBackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.common.net.OkHttpUtils;
import com.vivo.common.net.request.CommonRequester;
import com.vivo.common.net.response.BaseResponse;
import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.CommonOperation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.backend.FamilyCareBackend;

/**
 * Without the companion app's networking authority no request leaves the app; a later grant
 * starts the backend jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreNetworkingAuthorityTest {
    private FamilyCareBackend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        CoreBackendSupport.signOut();
    }

    @Test
    public void noRequestWithoutAuthorityUntilItIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the companion app asks to be queried for the authority, and has not granted it
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.vivo.familycare";
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = "com.vivo.familycare";
        companion.applicationInfo.metaData = new Bundle();
        companion.applicationInfo.metaData.putBoolean("family_care_support_authority_query", true);
        shadowOf(app.getPackageManager()).installPackage(companion);
        Settings.Secure.putInt(app.getContentResolver(), "is_family_care_networking_authorized", 0);
        CoreBackendSupport.signIn("open-1", "tok-1");
        backend = CoreBackendSupport.startBackend(CoreBackendSupport.TWO_CHILDREN.replace(
                "\"role\":\"parent\",", "\"role\":\"parent\",\"accessRequired\":false,"));
        OkHttpUtils.INSTANCE.init(app);
        CoreBackendSupport.pointClientAt(backend);

        // init returns false while the authority is missing.
        assertFalse(CommonOperation.INSTANCE.init(app));
        List<Integer> errors = new ArrayList<>();
        CommonRequester.INSTANCE.getAllChildInfo(new BaseResponse() {
            @Override
            public void onResponse(Object data) {
            }

            @Override
            public void onError(int code, String msg) {
                errors.add(code);
            }
        });
        // 1.5 s of idling gives any request time to reach the backend, so the empty request list
        // checked below means something.
        CoreBackendSupport.idleFor(1500);
        // The refused call reports through onError exactly once, with this code; onResponse is
        // left empty.
        assertEquals(List.of(100000001), errors);
        assertEquals(0, PreferenceModel.INSTANCE.get("is_networking_accepted", -1));
        // The recorded requests are the failure message, so any request that got through is
        // listed.
        assertTrue(backend.getRequests().toString(), backend.getRequests().isEmpty());

        // the companion app grants it later
        Settings.Secure.putInt(app.getContentResolver(), "is_family_care_networking_authorized", 1);

        // No further call is made here, so changing the setting alone must start the child-list
        // request.
        assertTrue(idleUntil(() -> !backend.getRequests("/widget/childList").isEmpty()));
        assertEquals(1, PreferenceModel.INSTANCE.get("is_networking_accepted", -1));
    }
}
