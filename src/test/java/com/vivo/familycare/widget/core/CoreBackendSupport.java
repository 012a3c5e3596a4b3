/*
 * Helpers that start FamilyCareBackend from a JSON data file and reroute the app's OkHttp client
 * to it, plus sign-in switches and waits that drive the main looper. startSignedIn shows the order
 * the pieces need: networking flag, cleared re-access times, sign-in properties, backend,
 * OkHttpUtils.init, pointClientAt, then CommonOperation.init. After that it waits for the first
 * child-list request. pointClientAt swaps the client held in a static field of OkHttpUtils, so it
 * must run after init and before any request goes out. Sign-in state lives in system properties
 * and lasts across tests until signOut or another signIn.
 */
package com.vivo.familycare.widget.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.vivo.common.net.OkHttpUtils;
import com.vivo.common.net.response.ResponseHandler;
import com.vivo.familycare.widget.CommonOperation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.net.SocketFactory;

import okhttp3.OkHttpClient;

import standin.backend.FamilyCareBackend;

/**
 * Test settings that point the app's HTTP client at the backend stand-in: its fixed hosts resolve
 * to loopback, connections go to the stand-in's port and its test certificate is trusted. The
 * app's URLs stay as they are.
 */
public final class CoreBackendSupport {
    private CoreBackendSupport() {
    }

    public static FamilyCareBackend startBackend(String json) throws Exception {
        // The data is written to a temp file because the backend is built from a File;
        // pointClientAt later reads the port it listens on with getPort.
        File data = Files.createTempFile("backend", ".json").toFile();
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return new FamilyCareBackend(data).start(0);
    }

    /**
     * A signed-in parent with networking granted, the app's client pointed at a backend with two children;
     * returns once the start's child-list request has arrived.
     */
    public static FamilyCareBackend startSignedIn(Application app) throws Exception {
        return startSignedIn(app, TWO_CHILDREN);
    }

    /** As startSignedIn(app), with the backend's data given. */
    public static FamilyCareBackend startSignedIn(Application app, String data) throws Exception {
        // Setting 1 grants networking; CoreNetworkingAuthorityTest shows that with 0 no request
        // leaves the app.
        Settings.Secure.putInt(app.getContentResolver(), "is_family_care_networking_authorized", 1);
        // Cleared so that entries left in this singleton by earlier tests in the same JVM don't
        // carry over.
        ResponseHandler.INSTANCE.getReAccessTime().clear();
        // Sign-in comes before init, so the start already sees a signed-in account.
        signIn("open-1", "tok-1");
        FamilyCareBackend backend = startBackend(data);
        OkHttpUtils.INSTANCE.init(app);
        // Must follow OkHttpUtils.init, which builds the client replaced here;
        // CommonOperation.init comes last, so its requests already use the rerouted client.
        pointClientAt(backend);
        CommonOperation.INSTANCE.init(app);
        // The count must be exactly 1 at one of the checks; if that never holds within 20 s the
        // start fails.
        if (!idleUntil(() -> backend.getRequests("/widget/childList").size() == 1)) {
            throw new AssertionError("the start's child list never arrived");
        }
        return backend;
    }

    /** Call after OkHttpUtils.init: rebuilds its client with the loopback settings. */
    public static void pointClientAt(FamilyCareBackend backend) throws Exception {
        // The static field is read and replaced by reflection; get(null) works because it is
        // static.
        Field field = OkHttpUtils.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        int port = backend.getPort();
        // newBuilder keeps the app client's other settings and changes only DNS, the socket
        // factory and TLS trust.
        OkHttpClient loopback = client.newBuilder()
                .dns(hostname -> Collections.singletonList(InetAddress.getLoopbackAddress()))
                .socketFactory(new SocketFactory() {
                    @Override
                    public Socket createSocket() {
                        return new Socket() {
                            @Override
                            public void connect(SocketAddress endpoint, int timeout) throws IOException {
                                // Only the resolved address is kept from the endpoint; its port is
                                // replaced by the backend's.
                                super.connect(new InetSocketAddress(((InetSocketAddress) endpoint).getAddress(), port), timeout);
                            }
                        };
                    }

                    @Override
                    public Socket createSocket(String host, int p) {
                        // OkHttp normally creates unconnected sockets with createSocket() and
                        // connects them itself, so only that overload is provided and the
                        // connected-socket overloads throw.
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(String host, int p, InetAddress local, int localPort) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(InetAddress host, int p) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public Socket createSocket(InetAddress host, int p, InetAddress local, int localPort) {
                        throw new UnsupportedOperationException();
                    }
                })
                .sslSocketFactory(backend.sslContextForClients().getSocketFactory(), backend.trustManager())
                .build();
        // Replaces the shared client for every later request in this JVM until the field is set
        // again.
        field.set(null, loopback);
    }

    /** Runs the main looper until the condition holds or 20 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // A real-time deadline is used, so work on other threads can progress during the 20 ms
        // sleeps between looper passes.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle pass, so a condition that is already true returns after one
            // pass; it returns false after roughly 20 s of failed checks.
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper for the given time. */
    public static void idleFor(long millis) throws InterruptedException {
        // Always runs the full time and idles about every 20 ms; it is used to let work settle
        // before requests are counted.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void signIn(String openId, String token) {
        // The properties are JVM-wide, so they outlive the test unless signOut is called; the uuid
        // is derived from the openId, so open-1 gives uuid-open-1.
        System.setProperty("standin.account.login", "true");
        System.setProperty("standin.account.openid", openId);
        System.setProperty("standin.account.token", token);
        System.setProperty("standin.account.uuid", "uuid-" + openId);
    }

    public static void signOut() {
        // Only the login flag is reset; openid, token and uuid keep their last values.
        System.setProperty("standin.account.login", "false");
    }

    /**
     * One parent account, open-1 with tok-1, with two children: kid-a on a phone and kid-b on a
     * pad. Tests splice extra keys into this text with String.replace, so its exact wording
     * matters.
     */
    public static final String TWO_CHILDREN = "{\"accounts\":[{\"openId\":\"open-1\",\"token\":\"tok-1\","
            + "\"account\":\"parent-1\",\"role\":\"parent\",\"children\":["
            + "{\"account\":\"kid-a\",\"nickName\":\"Ann\",\"gender\":\"f\",\"useStatus\":1,\"isLogin\":true,"
            + "\"lastStatus\":2,\"deviceType\":\"phone\",\"order\":1},"
            + "{\"account\":\"kid-b\",\"nickName\":\"Ben\",\"gender\":\"m\",\"useStatus\":2,\"isLogin\":true,"
            + "\"lastStatus\":3,\"deviceType\":\"pad\",\"order\":2}]}]}";
}
