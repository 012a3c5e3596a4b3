/*
 * Sends real OkHttp calls through BridgeInterceptor to a local HTTP server that keeps the last
 * request's headers. A host outside the HTTP DNS white list gets no package header. Once the host
 * is added to the shared white list, the request carries the Base64-encoded package name and an
 * unchanged Host header.
 */
package app.net.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.Base64;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dnsconfig.HttpDnsOptions;
import sdk.NetworkSdkContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrphanBridgeInterceptorTest {

    @Test
    public void aWhiteListedHostGetsThePackageHeaders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetworkSdkContext.appContext = app;
        AtomicReference<Headers> seen = new AtomicReference<>();
        // Port 0 on loopback picks a free port; the handler records the headers and answers 204
        // with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestHeaders());
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BridgeInterceptor(CookieJar.NO_COOKIES)).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(204, response.code());
            }
            assertNull(seen.get().getFirst("Package-Name"));

            // The white list is a list held by a shared singleton, and adding the IP host makes
            // the next request match.
            HttpDnsOptions.getInstance().domainWhiteList.add("127.0.0.1");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(204, response.code());
            }
            // The expected value is the package name in Base64 with flags 11, the form the
            // interceptor has to send.
            assertEquals(Base64.encodeToString(app.getPackageName().getBytes(), 11), seen.get().getFirst("Package-Name"));
            // Host still names the IP and port, so the interceptor adds its header without
            // rewriting the host.
            assertEquals("127.0.0.1:" + server.getAddress().getPort(), seen.get().getFirst("Host"));
        } finally {
            // Cleared so the added host cannot affect other tests that share the singleton.
            HttpDnsOptions.getInstance().domainWhiteList.clear();
            server.stop(0);
        }
    }
}
