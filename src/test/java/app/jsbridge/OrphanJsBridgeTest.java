/*
 * Tests the JavaScript bridges that pack a page's report payload. Bound to a WebView, the current
 * bridge adds the identifiers a page asks for only when the page is on m.brand.example, and
 * otherwise passes the payload through unchanged. The legacy bridge must read the page URL on the
 * main thread, even though JavaScript calls it from another thread. Both tests initialise the
 * tracker config first.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vivo.v5.webkit.WebView;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.identifier.IIdentifier;
import com.vivo.vcodeimpl.identifier.IdentifierManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.FutureTask;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrphanJsBridgeTest {

    @Test
    public void aTrustedPageGetsTheRequestedIdentifiersPacked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackerConfigImpl.getInstance().init(app);
        // Fixed identifier values; the ones that return null are never requested here.
        IdentifierManager.getInstance().setIdentifier(new IIdentifier() {
            public String getDid() { return "did-1"; }
            public String getGuid() { return "guid-1"; }
            public String getVaid() { return "vaid-1"; }
            public String getAaid() { return null; }
            public String getOaid() { return null; }
            public String getGaid() { return null; }
            public String getSN() { return null; }
            public String getAsid() { return "asid-1"; }
            public String getEmmcid() { return null; }
        });
        WebView webView = new WebView(app);
        webView.loadUrl("https://m.brand.example/page");
        JsBridge bridge = new JsBridge();
        // Binding turns JavaScript on and registers the bridge under the name "report", and both
        // are checked next.
        bridge.bindWebView(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertSame(bridge, webView.getJavascriptInterface("report"));

        // Each "#@#" entry names an identifier to add; did and asid are requested, and guid is
        // not, although it is available.
        JSONObject packed = new JSONObject(bridge.packPostString("{\"event\":\"click\"}", "[\"#@#did\",\"#@#asid\"]"));
        // The rewritten payload carries ver "4", and its data is a JSON string holding the page's
        // own fields plus a nested object of identifiers.
        assertEquals("4", packed.getString("ver"));
        JSONObject data = new JSONObject(packed.getString("data"));
        assertEquals("click", data.getString("event"));
        JSONObject common = data.getJSONObject("vcodesdk");
        assertEquals("did-1", common.getString("did"));
        assertEquals("asid-1", common.getString("asid"));
        // Only requested identifiers appear: guid was not listed, and mid was neither listed nor
        // provided.
        assertFalse(common.has("guid"));
        assertFalse(common.has("mid"));

        // On another host the same request gets ver "1" and the payload back as it was sent, with
        // no identifiers.
        webView.loadUrl("https://other.example/page");
        JSONObject plain = new JSONObject(bridge.packPostString("{\"event\":\"click\"}", "[\"#@#did\"]"));
        assertEquals("1", plain.getString("ver"));
        assertEquals("{\"event\":\"click\"}", plain.getString("data"));
    }

    @Test
    public void theLegacyBridgeReadsThePageUrlOnTheUiThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackerConfigImpl.getInstance().init(app);
        JsBridgeLegacy bridge = new JsBridgeLegacy();
        // This subclass makes getUrl throw when called off the main looper, so a bridge that reads
        // the URL on its calling thread fails the call.
        bridge.webView = new android.webkit.WebView(app) {
            @Override
            public String getUrl() {
                // as the platform WebView does off its own thread
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
                }
                return "https://m.brand.example/page";
            }
        };
        // JavaScript calls the bridge on its own thread
        FutureTask<String> call = new FutureTask<>(() -> bridge.packPostString("{\"event\":\"click\"}", "[\"#@#did\"]"));
        // The call runs on a thread named like the platform's JavaScript bridge thread, not on the
        // main thread.
        new Thread(call, "JavaBridge").start();
        // Idling the main looper until the call finishes runs any getUrl the bridge posts there;
        // without this loop, a bridge waiting on the main thread would never get its answer.
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ver "4" shows the URL was read and matched; an exception from getUrl would have surfaced
        // from get().
        assertEquals("4", new JSONObject(call.get()).getString("ver"));
    }
}
