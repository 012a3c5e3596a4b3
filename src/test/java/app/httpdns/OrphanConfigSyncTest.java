/*
 * Checks that the HTTP DNS manager fetches its remote configuration from a local config server and
 * stores each section's version in shared preferences. It also checks that a second manager reads
 * every value back through init alone. The server answers with three sections, each a dataVersion
 * plus a one-element data array. The second half clears the singletons, so the asserted values can
 * only come from storage.
 */
package app.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.dnsconfig.DnsServerList;
import app.dnsconfig.HttpDnsOptions;
import sdk.NetworkSdkContext;
import standin.networksdk.ConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrphanConfigSyncTest {

    /**
     * Builds one section in the served form {"dataVersion": version, "data": [data]}.
     */
    private static JSONObject section(String version, JSONObject data) throws Exception {
        return new JSONObject().put("dataVersion", version).put("data", new JSONArray().put(data));
    }

    @Test
    public void syncStoresTheServedConfigAndInitReadsItBack() throws Exception {
        JSONObject served = new JSONObject()
                .put("BC1010", section("7", new JSONObject().put("provider", 1).put("accountId", "acc")
                        .put("secret", "sec").put("firstEnable", 1).put("scheme", 2).put("alternateDomainEnable", 0)
                        .put("httpServerIps", "127.0.0.1").put("httpsServerIps", "127.0.0.2").put("cacheTime", 300)
                        .put("httpDnsBlackList", "[\"a.example\"]").put("backDomains", new JSONArray().put("back.example"))
                        .put("ipDirectGuaranteedEnable", 1).put("ipRetryThreshold", 3).put("hijackIpList", "10.0.0.1,10.0.0.2")))
                .put("BC1012", section("8", new JSONObject().put("quick_app_ip_list", "127.0.0.3,127.0.0.4")
                        .put("quick_app_domain_list", "q.example").put("quick_app_intercept_enable", true)))
                .put("BC1013", section("9", new JSONObject().put("key_http_header_domain_white_list", "w1.example;w2.example")
                        .put("check_ping_status_time", 30).put("confidence_number", 5)));
        ConfigServer server = new ConfigServer(served);
        // The config URL goes through this system property and is set before init runs.
        System.setProperty("networksdk.config.url", server.start());
        Application app = RuntimeEnvironment.getApplication();
        NetworkSdkContext.appContext = app;
        try {
            HttpDnsManager manager = HttpDnsManager.getInstance();
            // A fresh DnsConfig replaces anything the shared manager held from an earlier test.
            manager.config = new DnsConfig();
            manager.init(app);

            SharedPreferences prefs = app.getSharedPreferences("httpDNSConfig", 0);
            // Up to 100 rounds: each advances the main looper clock by an hour so delayed
            // main-thread work runs, then sleeps 100 ms for work on other threads, and the loop
            // stops once version "9" of BC1013 is stored.
            for (int i = 0; i < 100 && !"9".equals(prefs.getString("BC1013_version", null)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
                Thread.sleep(100);
            }
            assertEquals("7", prefs.getString("BC1010_version", null));
            assertEquals("8", prefs.getString("BC1012_version", null));
            assertEquals("9", prefs.getString("BC1013_version", null));
            // The first request names all three section codes, comma-joined in one "code" field.
            assertEquals("BC1010,BC1012,BC1013", new JSONObject(server.received.get(0)).getString("code"));

            // A new manager and fresh singletons get the stored values through init alone.
            DnsServerList.instance = null;
            HttpDnsOptions.instance = null;
            // A new instance rather than getInstance, so nothing held in memory by the first
            // manager is reused.
            HttpDnsManager reader = new HttpDnsManager();
            reader.config = new DnsConfig();
            reader.init(app);
            DnsConfig config = reader.config;
            assertEquals("127.0.0.1", config.httpServerIps);
            assertEquals("127.0.0.2", config.httpsServerIps);
            assertEquals(1, config.firstEnable);
            // cacheTime was served as 300 and the getter returns 300000, so the stored seconds
            // come back as milliseconds.
            assertEquals(300000L, reader.getCacheTime());
            // Served scheme 2 is expected to turn HTTPS requests on, and alternateDomainEnable 0
            // to leave the alternate domain off.
            assertTrue(reader.httpsRequestEnabled);
            assertFalse(reader.alternateDomainEnabled);
            assertEquals(3, reader.ipRetryThreshold);
            assertTrue(reader.hijackIps.contains("10.0.0.2"));
            // The black list was served as a JSON array inside a string and comes back as a
            // one-host list.
            assertEquals(Arrays.asList("a.example"), reader.plainDomains);
            // The comma-separated IP string of BC1012 becomes a two-element list in order; the
            // white list below used semicolons and splits the same way.
            assertEquals(Arrays.asList("127.0.0.3", "127.0.0.4"), DnsServerList.getInstance().ipList);
            assertTrue(DnsServerList.getInstance().enabled);
            assertEquals(Arrays.asList("w1.example", "w2.example"), HttpDnsOptions.getInstance().domainWhiteList);
            assertEquals(30, HttpDnsOptions.getInstance().pingCheckTime);
            assertEquals(5, HttpDnsOptions.getInstance().confidenceNumber);
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
