/*
 * Starts the HTTP DNS client the way the application's startup does, with its config either seeded
 * in the "http-dns-config" preferences or fetched from an HttpDnsServer running on this machine.
 * Names are then resolved through OkHttpDns. Each test builds its own Dispatcher and stores it
 * under the package name in Defaults.DEFAULT.store. setUp empties that store and sets
 * Defaults.DEFAULT.value to the context, and tearDown stops the server. server.queries shows which
 * lookups reached the server. Because InitTask, config updates and saves run on other threads, the
 * tests poll state fields with short sleeps instead of waiting on callbacks.
 */
package httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dns.DnsConfig;
import app.upload.Defaults;
import app.upload.Dispatcher;
import app.upload.InitTask;
import collect.DefaultCollector;
import com.vivo.familycare.widget.util.OkHttpDns;
import httpdnsserver.HttpDnsServer;
import remote.RemoteConfig;
import util.AppInfo;

/**
 * The HTTP DNS client started as the application's HttpDNS block starts it, with its config in
 * the preference file or fetched from the server stand-in, and OkHttpDns looking hosts up.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsClientTest {
    /**
     * HOST is the name placed in the config's host list in most tests, so lookups of it go to the
     * server.
     */
    private static final String HOST = "api.fcw.test";
    private Context context;
    private HttpDnsServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ((ConcurrentHashMap) Defaults.DEFAULT.store).clear();
        Defaults.DEFAULT.value = context;
    }

    @After
    public void tearDown() {
        // The vhs.config.server property is cleared so that a value set during one test does not
        // carry into the next one.
        System.clearProperty("vhs.config.server");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void initTaskLoadsTheConfigFromPrefsAndReachesState2() throws Exception {
        // No server runs in this test, so only the loading of the seeded config into state 2 is
        // checked.
        seedPrefs("127.0.0.1:1", "[\"" + HOST + "\"]");
        String stored = context.getSharedPreferences("http-dns-config", Context.MODE_PRIVATE)
                .getString("accountId", null);
        // The stored accountId is not the plain value. The "acc-1" read back below therefore shows
        // that the loader decodes what seedPrefs wrote.
        assertNotEquals("acc-1", stored);

        Dispatcher dispatcher = startClient();

        assertEquals(2, dispatcher.state);
        DnsConfig config = dispatcher.configLoader.config;
        assertEquals("acc-1", config.accountId);
        assertEquals("s3cret", config.secret);
        assertEquals("127.0.0.1:1", config.httpServerIps);
        assertTrue(config.isAccountValid());
        // The updater keeps a HostDbHelper in extra, and that helper names the database file the
        // saved answers go to.
        assertEquals("vhs_httpDns.db", ((HostDbHelper) dispatcher.updater.extra).getDatabaseName());
    }

    @Test
    public void configuredHostIsResolvedByTheServerSavedAndThenServedFromCache() throws Exception {
        server = new HttpDnsServer(table(HOST, "127.0.0.7"), "acc-1", "s3cret");
        server.start();
        seedPrefs(server.address(), "[\"" + HOST + "\"]");
        Dispatcher dispatcher = startClient();

        // The first lookup of a listed host makes one resolve query, answered with 200, and
        // returns the server's address.
        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.7")), OkHttpDns.getInstance().lookup(HOST));
        assertEquals(Collections.singletonList("resolve host=" + HOST + " -> 200"), server.queries);
        // The save task has written one dns_host row of the form host|ips.
        assertEquals(Collections.singletonList(HOST + "|127.0.0.7"), waitForRows(dispatcher));

        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.7")), OkHttpDns.getInstance().lookup(HOST));
        // The second lookup returns the same address without another query, so it comes from the
        // cache.
        assertEquals(1, server.queries.size());
    }

    @Test
    public void hostOutsideTheConfigListIsResolvedLocally() throws Exception {
        // The server only knows localhost, while the config lists only HOST.
        server = new HttpDnsServer(table("localhost", "127.0.0.9"), "acc-1", "s3cret");
        server.start();
        seedPrefs(server.address(), "[\"" + HOST + "\"]");
        startClient();

        assertEquals(InetAddress.getByName("127.0.0.1"), OkHttpDns.getInstance().lookup("localhost").get(0));
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void systemResolverIsUsedWhenTheServerIsStopped() throws Exception {
        server = new HttpDnsServer(table("localhost", "127.0.0.9"), "acc-1", "s3cret");
        server.start();
        // This time localhost is in the config list, but the server is stopped right after the
        // client starts.
        seedPrefs(server.address(), "[\"localhost\"]");
        startClient();
        server.stop();

        assertEquals(InetAddress.getByName("127.0.0.1"), OkHttpDns.getInstance().lookup("localhost").get(0));
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void configIsFetchedFromTheServerSavedAndUsed() throws Exception {
        // No preferences are seeded here. The config has to come from this server, which carries
        // its own account values.
        server = new HttpDnsServer(table(HOST, "127.0.0.5"), "acc-2", "other");
        server.start();
        server.pointClientAtMe();
        Dispatcher dispatcher = startClient();
        // Without seeded preferences the loaded config has no valid account.
        assertTrue(!dispatcher.configLoader.config.isAccountValid());

        // updateConfig runs asynchronously. The loop polls every 50 ms for up to 5 s until the
        // config reaches state 2.
        dispatcher.configLoader.updateConfig();
        DnsConfig config = dispatcher.configLoader.config;
        for (int i = 0; i < 100 && config.state != 2; i++) {
            Thread.sleep(50);
        }

        assertEquals(2, config.state);
        // Exactly one config request, identified by the package name, reaches the server.
        assertEquals(Collections.singletonList("config pkg=" + context.getPackageName()), server.queries);
        assertEquals(server.address(), config.httpServerIps);
        // A new DnsConfig reads the preferences again, which shows the fetched server address was
        // saved and not only held in memory.
        DnsConfig reloaded = new DnsConfig(context, "");
        assertEquals(server.address(), reloaded.prefs.getString("httpServerIps", null));
        // The fetched config is used at once: HOST is now resolved by this server to 127.0.0.5.
        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.5")), OkHttpDns.getInstance().lookup(HOST));
    }

    @Test
    public void configuredDomainsArePreParsedAtStart() throws Exception {
        server = new HttpDnsServer(table(HOST, "127.0.0.6"), "acc-1", "s3cret");
        server.start();
        DnsConfig seed = seedPrefs(server.address(), "[\"" + HOST + "\"]");
        // The pre-parse fields are set on the seed and committed again, so the client starts with
        // pre-parsing on for HOST.
        seed.preParseSwitch = true;
        seed.preParseDomains = "[\"" + HOST + "\"]";
        seed.commit();
        Dispatcher dispatcher = startClient();
        // the pre-parse is posted 500 ms ahead on the client's handler thread; move its clock on
        shadowOf(dispatcher.configLoader.handler.getLooper()).idleFor(Duration.ofMillis(600));
        // the server sees the query before the job caches its answer: wait for the job's end
        boolean running = true;
        // runningTasks is read while holding the dispatcher's lock. The loop waits up to 5 s for
        // it to empty.
        for (int i = 0; i < 100 && running; i++) {
            Thread.sleep(50);
            synchronized (dispatcher) {
                running = !dispatcher.runningTasks.isEmpty();
            }
        }

        assertEquals(Collections.singletonList("resolve host=" + HOST + " -> 200"), server.queries);
        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.6")), OkHttpDns.getInstance().lookup(HOST));
        // The lookup after the pre-parse adds no query, so its answer came from what the pre-parse
        // cached.
        assertEquals(1, server.queries.size());
    }

    /**
     * Answers for the server: a single host mapped to a one-address list.
     */
    private static Map<String, List<String>> table(String host, String ip) {
        return Collections.singletonMap(host, Collections.singletonList(ip));
    }

    /** Writes a config as the client saves it (account fields encrypted). */
    private DnsConfig seedPrefs(String serverIps, String hosts) {
        // The seed goes through DnsConfig's own commit, so the preferences hold what the client
        // itself would save.
        DnsConfig seed = new DnsConfig(context, "");
        seed.entries = seed.collectFields();
        seed.provider = 1;
        seed.forbidden = 1;
        seed.scheme = 1;
        seed.cacheTime = 600;
        seed.expireTime = 60;
        // The last update time is set to now, so the seeded config counts as just updated.
        seed.lastUpdateTime = System.currentTimeMillis();
        seed.accountId = "acc-1";
        seed.secret = "s3cret";
        seed.httpServerIps = serverIps;
        // The host list is stored in blackList. The tests show that hosts in it are resolved by
        // the server and all other hosts locally.
        seed.blackList = hosts;
        seed.commit();
        return seed;
    }

    /** The steps of the application's HttpDNS block, then waits for InitTask. */
    private Dispatcher startClient() throws InterruptedException {
        Dispatcher dispatcher = new Dispatcher();
        RemoteConfig.Builder builder = new RemoteConfig.Builder();
        builder.collector = new DefaultCollector();
        dispatcher.config = new RemoteConfig(builder);
        dispatcher.collector = dispatcher.config.collector;
        dispatcher.context = context;
        // State 1 is set before InitTask runs. The loop below waits up to 5 s for state 2 and
        // returns even if that state is never reached, so the caller's assertions report the
        // failure.
        dispatcher.state = 1;
        dispatcher.appInfo = new AppInfo(context);
        dispatcher.executor.execute(new InitTask(dispatcher, new Object[0], context));
        ((ConcurrentHashMap) Defaults.DEFAULT.store).put(context.getPackageName(), dispatcher);
        for (int i = 0; i < 100 && dispatcher.state != 2; i++) {
            Thread.sleep(50);
        }
        return dispatcher;
    }

    /** host|ips of the dns_host rows, once the save task has written them. */
    private static List<String> waitForRows(Dispatcher dispatcher) throws InterruptedException {
        // The database is reopened read-only on each try, so rows the save task wrote since the
        // last try are seen. The loop stops at the first non-empty result or after 100 tries, and
        // returns an empty list if no row appears.
        HostDbHelper helper = (HostDbHelper) dispatcher.updater.extra;
        List<String> rows = Collections.emptyList();
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            Thread.sleep(50);
            String path = RuntimeEnvironment.getApplication().getDatabasePath(helper.getDatabaseName()).getPath();
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.query("dns_host", new String[]{"host", "ips"}, null, null, null, null, null)) {
                java.util.ArrayList<String> found = new java.util.ArrayList<>();
                while (cursor.moveToNext()) {
                    found.add(cursor.getString(0) + "|" + cursor.getString(1));
                }
                rows = found;
            }
        }
        return rows;
    }
}
