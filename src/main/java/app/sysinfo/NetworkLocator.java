/*
 * Tracks the device's current network and fetches the client's public IP, location and ISP from a
 * remote service, keeping them in static fields. On its first call, init registers the singleton
 * with NetworkMonitor and triggers the first lookup. Each connectivity broadcast reaches
 * onNetworkChanged or onNetworkLost, and both call reset. reset clears the CacheStore maps,
 * forgets the Wi-Fi id and the last results, and sets needsRefresh so that the next
 * requestLocation call sends a fresh request. A lookup is sent only when a config is present and
 * enabled.
 */
package app.sysinfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.NetworkSdkContext;
import settings.ClientConfig;
import cache.CacheStore;

public final class NetworkLocator implements NetworkListener {
    /**
     * Last lookup results. They are empty until a successful response arrives, are blanked by any
     * reset or failed request, and are written from OkHttp's callback thread without locking.
     */
    public static String clientIp;
    public static String isp;
    public static String location;
    /**
     * Gate for requestLocation: init and reset set it, and sending a request clears it, so repeat
     * calls do nothing until the next reset.
     */
    public static boolean needsRefresh;
    public ClientConfig client;
    public Context context;
    /**
     * -1 means not yet computed; otherwise it is the cached SSID hash of the current Wi-Fi
     * network.
     */
    public int networkId;
    public int networkType;
    public String packageName;
    public boolean registered;

    /**
     * The instance is built on first access to INSTANCE. networkType -1 stands for no connectivity
     * broadcast received yet, since the monitor only reports 0 to 5.
     */
    public static final class SingletonHolder {
        public static final NetworkLocator INSTANCE;
        static {
            NetworkLocator locator = new NetworkLocator();
            locator.registered = false;
            locator.networkType = -1;
            locator.networkId = -1;
            locator.packageName = "";
            INSTANCE = locator;
        }
    }

    static {
        clientIp = "";
        isp = "";
        location = "";
        needsRefresh = false;
    }

    // On Wi-Fi the id is derived from the SSID; otherwise it is the network type.
    public final synchronized int getNetworkId() {
        int i = this.networkType;
        // Type 2 is Wi-Fi as NetworkMonitor maps it. Every other type, including -1 before any
        // broadcast, is returned directly; for example, mobile gives 1.
        if (i != 2) {
            return i;
        }
        ClientConfig config = this.client;
        if (config != null && config.enabled && this.context != null) {
            // Computed once per network, and reset puts it back to -1. Without the Wi-Fi state
            // permission the SSID is the fixed fallback string, so all such networks share one id.
            if (this.networkId == -1) {
                this.networkId = WifiUtils.getWifiSsid(this.context).hashCode();
            }
            return this.networkId;
        }
        return i;
    }

    public final void init(Context context, ClientConfig client) {
        // These fields are updated on every call, but the first request and listener registration
        // happen only on the first call.
        this.packageName = context == null ? "" : context.getPackageName();
        this.client = client;
        this.context = context;
        if (!this.registered) {
            needsRefresh = true;
            requestLocation();
            NetworkMonitor monitor = NetworkMonitor.INSTANCE;
            // monitor.context must be set before addListener, which registers the receiver with
            // it. If it is still null, registration fails silently and a later addListener tries
            // again.
            if (context != null) {
                monitor.context = context.getApplicationContext();
            }
            monitor.addListener(this);
            this.registered = true;
        }
    }

    public final void requestLocation() {
        ClientConfig config = this.client;
        if (config == null || !config.enabled || this.packageName == null || !needsRefresh) {
            return;
        }
        // The flag is cleared before sending, so a failed request is not retried until a network
        // change resets it.
        needsRefresh = false;
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("source", 1);
            jSONObject.put("strAppPackage", this.packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jSONObject.toString());
        OkHttpClient httpClient = null;
        // The shared client is built once, under the holder's class lock, with 8-second connect
        // and read timeouts.
        synchronized (HttpClientHolder.class) {
            if (HttpClientHolder.client == null) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(8L, TimeUnit.SECONDS);
                builder.readTimeout(8L, TimeUnit.SECONDS);
                HttpClientHolder.client = builder.build();
            }
            httpClient = HttpClientHolder.client;
        }
        // The endpoint can be overridden with the networksdk.location.url system property.
        Request request = new Request.Builder().url(System.getProperty("networksdk.location.url", "https://kernelapi.example/location.do")).post(requestBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override // okhttp3.Callback
            public final void onFailure(Call call, IOException iOException) {
                // A failed call blanks the results, just as reset does.
                NetworkLocator.clientIp = "";
                NetworkLocator.location = "";
                NetworkLocator.isp = "";
            }

            @Override // okhttp3.Callback
            public final void onResponse(Call call, Response response) {
                if (response != null) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            JSONObject jSONObject2 = new JSONObject(body.string());
                            // Results are taken only when code is 0 and data is an object.
                            // Otherwise, including on parse errors, the previous values stay as
                            // they were.
                            if (NetworkSdkContext.optInt(jSONObject2, "code") == 0) {
                                JSONObject jSONObject3 = null;
                                try {
                                    if (!TextUtils.isEmpty("data") && !jSONObject2.isNull("data")) {
                                        jSONObject3 = jSONObject2.getJSONObject("data");
                                    }
                                } catch (JSONException unused) {
                                }
                                if (jSONObject3 != null) {
                                    NetworkLocator.clientIp = NetworkSdkContext.optString(jSONObject3, "clientIP");
                                    NetworkLocator.location = NetworkSdkContext.optString(jSONObject3, "location");
                                    NetworkLocator.isp = NetworkSdkContext.optString(jSONObject3, "isp");
                                }
                            }
                        } catch (Exception unused2) {
                        }
                    }
                }
            }
        });
    }

    public final void reset() {
        ConcurrentHashMap primary = CacheStore.primary;
        if (primary != null) {
            primary.clear();
        }
        ConcurrentHashMap fallback = CacheStore.secondary;
        if (fallback != null) {
            fallback.clear();
        }
        this.networkId = -1;
        // reset sends no request itself; the next requestLocation call does.
        needsRefresh = true;
        clientIp = "";
        location = "";
        isp = "";
    }

    @Override // NetworkListener
    public final void onNetworkChanged(int i) {
        // The type is stored before reset so getNetworkId reflects the new network. onNetworkLost
        // leaves the previous type in place.
        this.networkType = i;
        reset();
    }

    @Override // NetworkListener
    public final void onNetworkLost() {
        reset();
    }
}
