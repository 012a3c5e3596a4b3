/*
 * Robolectric tests that start the app's networking against FamilyCareBackend and check which
 * requests arrive, in what order, and with which headers, bodies and stored results. setUp grants
 * networking, clears the re-access times, overwrites the stored account, open id and role, and
 * resets the current child info. Each test then signs in and starts a backend built from
 * CoreBackendSupport.TWO_CHILDREN, sometimes edited with String.replace. tearDown stops the
 * backend and signs out, since both would otherwise outlive the test. Waits use idleUntil and
 * idleFor, which run the main looper against a real-time deadline.
 */
package com.vivo.familycare.widget.core;

import static com.vivo.familycare.widget.core.CoreBackendSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.evmerel.account.base.BBKAccountManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.common.net.OkHttpUtils;
import com.vivo.common.net.URL;
import com.vivo.common.net.response.BaseResponse;
import com.vivo.common.net.response.ResponseHandler;
import com.vivo.common.util.PreferenceModel;
import com.vivo.familycare.widget.CommonOperation;
import com.vivo.familycare.widget.bean.AnimResource;
import com.vivo.familycare.widget.manager.AccountManager;
import com.vivo.familycare.widget.manager.AppWidgetDataManager;
import com.vivo.familycare.widget.request.ResourceQueryRequester;
import com.vivo.familycare.widget.service.FcWidgetViewServiceModel;
import com.vivo.familycare.widget.util.GsonUtils;
import com.vivo.notification.manager.ReceiveMsgManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import standin.backend.FamilyCareBackend;
import standin.backend.FamilyCareBackend.RecordedRequest;

/**
 * Device access, role, child list and push receipt requests reaching the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreBackendTest {
    private Application app;
    /**
     * Set by start; it stays null in a test that never starts a backend, which tearDown checks.
     */
    private FamilyCareBackend backend;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "is_family_care_networking_authorized", 1);
        CommonOperation.INSTANCE.setApplicationContext(app);
        ResponseHandler.INSTANCE.getReAccessTime().clear();
        // Values stored by an earlier test are overwritten, so every test begins from the same
        // stored account state.
        for (String key : new String[]{"access_account", "account_open_id", "account_role"}) {
            PreferenceModel.INSTANCE.put(key, "");
        }
        AppWidgetDataManager.INSTANCE.doActionByCurrentChildInfo(new Object[0]);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        CoreBackendSupport.signOut();
    }

    /**
     * Same order as CoreBackendSupport.startSignedIn but without the wait: backend, client init,
     * rerouting, then CommonOperation.init, whose result is returned.
     */
    private boolean start(String data) throws Exception {
        backend = CoreBackendSupport.startBackend(data);
        OkHttpUtils.INSTANCE.init(app);
        CoreBackendSupport.pointClientAt(backend);
        return CommonOperation.INSTANCE.init(app);
    }

    /**
     * The request's toString is the failure message, so a mismatch names the request that lacked
     * the header.
     */
    private static void assertSignedHeaders(RecordedRequest request) {
        assertEquals(request.toString(), "tok-1", request.header("token"));
        assertEquals("open-1", request.header("openId"));
        assertTrue(request.header("User-Agent"), request.header("User-Agent").contains(":Widget:open-1;widget;"));
    }

    @Test
    public void signedInStartAccessesTheDeviceThenLoadsBothChildren() throws Exception {
        CoreBackendSupport.signIn("open-1", "tok-1");
        assertTrue(start(CoreBackendSupport.TWO_CHILDREN));

        // Both children being loaded into the data manager marks the end of the start.
        assertTrue(idleUntil(() -> AppWidgetDataManager.INSTANCE.getChildCount() == 2));
        List<RecordedRequest> roles = backend.getRequests("/account/role");
        List<RecordedRequest> access = backend.getRequests("/v2/account/access");
        List<RecordedRequest> children = backend.getRequests("/widget/childList");
        // The role may be requested more than once, so at least one is enough, while access and
        // child list must each come exactly once.
        assertTrue(roles.size() >= 1);
        // The trailing ampersand is part of the expected query string.
        assertEquals("openId=open-1&", roles.get(0).query);
        assertEquals(1, access.size());
        assertEquals(1, children.size());
        // Every recorded request must be signed, not only those on these three paths.
        for (RecordedRequest request : backend.getRequests()) {
            assertSignedHeaders(request);
        }
        JsonObject body = JsonParser.parseString(access.get(0).body).getAsJsonObject();
        assertEquals("open-1", body.get("pushId").getAsString());
        assertEquals("vpush", body.get("pushChannel").getAsString());
        // The backend also keeps the push id it was given for open-1.
        assertEquals("open-1", backend.getPushId("open-1"));
        // The start stores the parent account, open id and role from the backend data into the
        // preferences that setUp overwrote.
        assertEquals("parent-1", PreferenceModel.INSTANCE.get("access_account", ""));
        assertEquals("open-1", PreferenceModel.INSTANCE.get("account_open_id", ""));
        assertEquals("parent", PreferenceModel.INSTANCE.get("account_role", ""));
    }

    @Test
    public void pushMessageIsConfirmedAndRefreshesTheChildren() throws Exception {
        CoreBackendSupport.signIn("open-1", "tok-1");
        start(CoreBackendSupport.TWO_CHILDREN);
        assertTrue(idleUntil(() -> backend.getRequests("/widget/childList").size() == 1));

        // A component_refresh message must both confirm msg-7 to the backend and cause a second
        // child-list load.
        ReceiveMsgManager.INSTANCE.receiveMessage("{\"messageId\":\"msg-7\",\"messageType\":\"component_refresh\"}");

        // the receipt and the reload are sent apart: either may reach the backend first
        assertTrue(idleUntil(() -> backend.getRequests("/widget/childList").size() == 2
                && !backend.getConfirmedMessages().isEmpty()));
        // Exactly one confirmation arrives, and it is for msg-7.
        assertEquals(List.of("msg-7"), backend.getConfirmedMessages());
        RecordedRequest confirm = backend.getRequests("/push/receive/confirm").get(0);
        assertSignedHeaders(confirm);
        assertEquals("msg-7", JsonParser.parseString(confirm.body).getAsJsonObject().get("messageId").getAsString());
    }

    @Test
    public void childListAnswered1000005009AsksForAccessAgain() throws Exception {
        ShadowBuild.setBrand("vivo");
        CoreBackendSupport.signOut();
        // the access that the sign-in asks for fails once, so the device has not accessed
        start(CoreBackendSupport.TWO_CHILDREN.replace("\"children\"", "\"codes\":{\"/v2/account/access\":[1000000500]},\"children\""));
        // Gives the signed-out start 300 ms to run before the service model is initialised.
        CoreBackendSupport.idleFor(300);
        FcWidgetViewServiceModel.Companion.getInstance().init();
        CoreBackendSupport.signIn("open-1", "tok-1");
        BBKAccountManager.getInstance().notifyAccountsUpdated();
        // The wait needs the login to be seen, two role requests and three requests in all, which
        // leaves one other request, the access that fails once.
        assertTrue(idleUntil(() -> AccountManager.INSTANCE.getIsLogin()
                && backend.getRequests("/account/role").size() == 2 && backend.getRequests().size() == 3));
        // Another 300 ms must add no request, so the sign-in flow has settled at three.
        CoreBackendSupport.idleFor(300);
        assertEquals(3, backend.getRequests().size());

        // Asking for all child info now sends the child list, which the test name says is answered
        // with 1000005009; the app must then request access again and load the list a second time.
        FcWidgetViewServiceModel.Companion.getInstance().getAllChildInfo();

        assertTrue(idleUntil(() -> AppWidgetDataManager.INSTANCE.getChildCount() == 2));
        List<RecordedRequest> all = backend.getRequests();
        List<RecordedRequest> children = backend.getRequests("/widget/childList");
        // One child list before the renewed access and one after it.
        assertEquals(2, children.size());
        // The second access request is the renewal; it must fall strictly between the two
        // child-list requests in arrival order.
        int access = all.indexOf(backend.getRequests("/v2/account/access").get(1));
        assertTrue(all.indexOf(children.get(0)) < access && access < all.indexOf(children.get(1)));
    }

    @Test
    public void animationQueryReturnsTheMatchingCatalogueEntries() throws Exception {
        CoreBackendSupport.signIn("open-1", "tok-1");
        // Three catalogue entries are spliced in before the closing brackets; for the query below
        // (phone, m, 2*2, statuses 2 and 3) only boy_2 matches, since boy_5 has status 5 and
        // pad_boy_2 is for a pad.
        start(CoreBackendSupport.TWO_CHILDREN.replace("]}]}", "]}],\"animations\":["
                + "{\"deviceType\":\"phone\",\"gender\":\"m\",\"measurement\":\"2*2\",\"status\":2,"
                + "\"size\":1.5,\"url\":\"https://res.example/b2.zip\",\"fileName\":\"boy_2\"},"
                + "{\"deviceType\":\"phone\",\"gender\":\"m\",\"measurement\":\"2*2\",\"status\":5,"
                + "\"size\":2.0,\"url\":\"https://res.example/b5.zip\",\"fileName\":\"boy_5\"},"
                + "{\"deviceType\":\"pad\",\"gender\":\"m\",\"measurement\":\"2*2\",\"status\":2,"
                + "\"size\":3.0,\"url\":\"https://res.example/p2.zip\",\"fileName\":\"pad_boy_2\"}]}"));
        // Collects either the response data or the error code, so the callback is known to have
        // run whichever way it ended.
        List<Object> result = new ArrayList<>();

        ResourceQueryRequester.INSTANCE.getAnimResourceUrl("phone", "m", List.of(2, 3), URL.GET_ANIM_RESOURCE_URL,
                "2*2", new BaseResponse() {
                    @Override
                    public void onResponse(Object data) {
                        result.add(data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        result.add(code);
                    }
                });

        assertTrue(idleUntil(() -> !result.isEmpty()));
        // The data arrives as an untyped object and is converted to an AnimResource array with
        // GsonUtils.
        AnimResource[] resources = GsonUtils.INSTANCE.fromObject(result.get(0), AnimResource[].class);
        assertEquals(1, resources.length);
        assertEquals("https://res.example/b2.zip", resources[0].getUrl());
        assertEquals("boy_2", resources[0].getFileName());
        assertEquals(Integer.valueOf(2), resources[0].getStatus());
        RecordedRequest request = backend.getRequests("/v3/animation").get(0);
        assertSignedHeaders(request);
        JsonObject body = JsonParser.parseString(request.body).getAsJsonObject();
        // The body sends the statuses as a JSON array and the gender value under the key role.
        assertEquals("[2,3]", body.get("status").toString());
        assertEquals("m", body.get("role").getAsString());
    }
}
