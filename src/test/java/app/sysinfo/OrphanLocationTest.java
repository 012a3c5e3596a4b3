/*
 * Checks that NetworkLocator, with its config enabled, asks a local location server about the
 * client and keeps the city, ISP and client IP in static fields. It also checks that a
 * connectivity broadcast clears that result. The server URL goes through a system property that is
 * set before init.
 */
package app.sysinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import settings.ClientConfig;
import standin.networksdk.LocationServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrphanLocationTest {

    @Test
    public void initLooksUpTheLocation() throws Exception {
        LocationServer server = new LocationServer("Shenzhen", "Example ISP");
        System.setProperty("networksdk.location.url", server.start());
        Application app = RuntimeEnvironment.getApplication();
        try {
            ClientConfig config = new ClientConfig();
            // The lookup under test runs only with the config enabled.
            config.enabled = true;
            NetworkLocator.SingletonHolder.INSTANCE.init(app, config);
            // Polls for up to 100 × 100 ms, since the lookup finishes off the test thread.
            for (int i = 0; i < 100 && NetworkLocator.location.isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertEquals("Shenzhen", NetworkLocator.location);
            assertEquals("Example ISP", NetworkLocator.isp);
            assertEquals("127.0.0.1", NetworkLocator.clientIp);
            // The body sent to the server carries source 1 and the app's package name.
            JSONObject request = new JSONObject(server.received.get(0));
            assertEquals(1, request.getInt("source"));
            assertEquals(app.getPackageName(), request.getString("strAppPackage"));

            // A connectivity change reaches the locator through NetworkMonitor and clears the result.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling the main looper delivers the broadcast to the registered receivers.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", NetworkLocator.location);
            // Besides clearing the location, the change marks the result as needing a new lookup.
            assertTrue(NetworkLocator.needsRefresh);
        } finally {
            server.stop();
        }
    }
}
