/*
 * Performs the one-time setup of a Dispatcher on a worker thread, in an order where each step uses
 * what earlier steps left on the dispatcher. It flags whether the app is a persistent system app,
 * starts a handler thread for delayed config work, and builds a local DnsConfig from defaults
 * overlaid with stored field values. From that config it builds the DnsStore and Resolver, wires
 * the optional collector, registers a default-network callback that keeps a shared network name
 * current, creates the uploader and pre-parses domains. The last step sets the dispatcher state to
 * STATE_LOCAL_PARSED.
 */
package app.upload;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import logging.DnsLog;
import lookup.Resolver;
import netstate.DefaultNetworkCallback;
import netstate.NetworkChangeListener;
import netstate.NetworkMonitor;
import storage.DnsStore;
import util.CryptoUtils;
import util.NetworkUtils2;
import app.dns.ConfigUpdater;
import app.dns.DnsConfig;
import httpdns.PrefsCache;
import collect.DefaultCollector;

public final class InitTask extends NamedRunnable {

    public final Dispatcher manager;

    public final Context context;

    /**
     * The task name and args go to NamedRunnable. The context kept here is used by the network
     * listener and the final log, while the rest of doWork reads the dispatcher's own context.
     */
    public InitTask(Dispatcher manager, Object[] args, Context context) {
        super("v-init-sdk", args);
        this.manager = manager;
        this.context = context;
    }

    @Override
    public final void doWork() {
        Dispatcher mDp = this.manager;

        ConfigUpdater configLoader = mDp.configLoader;
        Context context1 = mDp.context;
        ApplicationInfo applicationInfo = null;
        String packageName = context1.getPackageName();
        try {
            PackageManager pkgMgr = context1.getPackageManager();
            if (pkgMgr != null) {
                applicationInfo =
                        pkgMgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            if (DnsLog.enabled) {
                DnsLog.error("VersionUtil", "getApplicationInfo", ex);
            }
        }
        // preParsed is set only when the application info was found. It is true only when both
        // FLAG_PERSISTENT and FLAG_SYSTEM are set, and otherwise it keeps its earlier value.
        if (applicationInfo != null) {
            configLoader.preParsed = (applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0
                    && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (DnsLog.enabled) {
                DnsLog.debug("ConfigUpdater", "this " + (
                        ((configLoader.preParsed) ? "is" : "is not")) + " system persistent app");
            }
        }
        HandlerThread handlerThread = new HandlerThread("v-delay-config");
        // The thread must be started first, because getLooper blocks until the thread has prepared
        // its looper and returns null for a thread that is not alive.
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        configLoader.handler = new Handler(looper);
        String host = null;
        if (!TextUtils.isEmpty(host)) {
            context1.getPackageName();
            throw new NullPointerException();
        }
        String name = "".replaceAll("\\.", "-");
        DnsConfig config1 = new DnsConfig(context1, name);
        // These defaults are written before the overlay below, so each one is what the overlay
        // reads back as the field's present value.
        config1.lastUpdateTime = 0L;
        config1.provider = 1;
        config1.cacheTime = 1;
        config1.scheme = 1;
        config1.accountId = "00000";
        config1.sampleRatio = "100";
        config1.expireCount = 0;
        config1.state = 0;

        // The overlay runs under the config's lock and at most once per config object. entries are
        // collected lazily on first use, and dirty is set only after the loop so a second pass is
        // skipped.
        synchronized (config1.lock) {
            if (config1.entries == null) {
                config1.entries = config1.collectFields();
            }
            if (!config1.dirty) {
                for (Map.Entry<String, PrefsCache.FieldEntry> entry : ((Map<String, PrefsCache.FieldEntry>) config1.entries).entrySet()) {
                    String key = entry.getKey();
                    PrefsCache.FieldEntry cacheField = entry.getValue();

                    Field field = cacheField.field;
                    // Captures the field's present value into cacheField.value. A reflection
                    // failure is ignored and leaves the value null.
                    Object value = null;
                    try {
                        field.setAccessible(true);
                        value = field.get(config1);
                    } catch (Throwable e) {

                    }
                    cacheField.value = value;

                    Object oldValue = config1.readValue(cacheField.value, key, cacheField.type);
                    // Only a result that is non-null, a different reference from the present
                    // value, and in group 1 with type 1 takes the decryption path. Every other
                    // result is written straight into the field below.
                    if (oldValue != null && oldValue != cacheField.value
                            && cacheField.group == 1
                            && cacheField.type == 1) {
                        try {
                            String decrypt = CryptoUtils.decrypt((String) oldValue);
                            // A decrypted value that is empty or holds any non-ASCII character is
                            // rejected with continue, so the field keeps its present value.
                            if (TextUtils.isEmpty(decrypt) || !decrypt.matches("\\A\\p{ASCII}*\\z")) {
                                if (DnsLog.enabled) {
                                    DnsLog.info("Cache", key + " decrypt value is not ASCII " +
                                            "characters");
                                }
                                continue;
                            }
                            field = cacheField.field;
                            try {
                                field.setAccessible(true);
                                field.set(config1, decrypt);
                            } catch (Throwable e) {

                            }
                        } catch (Exception e) {
                            if (DnsLog.enabled) {
                                DnsLog.error("Cache", "config decrypt failed! field:" +
                                        (cacheField.field).getName(), e);
                            }
                        }
                        // This continue skips the plain write below, so encrypted text is never
                        // stored in the field, whether decryption succeeded or threw.
                        continue;
                    }
                    field = cacheField.field;
                    try {
                        field.setAccessible(true);
                        // A null result is written too. For a primitive field, set throws, the
                        // error is swallowed and the default stays.
                        field.set(config1, oldValue);
                    } catch (Throwable e) {

                    }
                }

                config1.dirty = true;
            }
        }
        if (DnsLog.enabled) {
            DnsLog.debug("Config", "load local config [" + (TextUtils.isEmpty(name) ?
                    context1.getPackageName() :
                    name) + "]: " + config1.toString());
        }
        // The config must be assigned before the next steps, because the DnsStore, Resolver and
        // collector all read it back through configLoader.config.
        configLoader.config = config1;
        Dispatcher dispatcher1 = this.manager;
        Context contextTemp = dispatcher1.context;
        DnsConfig configTemp = dispatcher1.configLoader.config;
        dispatcher1.store = new DnsStore(contextTemp, configTemp);
        Dispatcher dispatcher2 = this.manager;
        DnsConfig config = dispatcher2.configLoader.config;
        Dispatcher pi = this.manager;
        DnsStore store = pi.store;
        // The resolver takes the same config and the store just built, so it must come after the
        // store assignment above.
        Resolver resolver = new Resolver();
        resolver.config = config;
        resolver.store = store;
        dispatcher2.resolver = resolver;

        DefaultCollector collector = this.manager.collector;
        // The collector is optional. When the dispatcher has none, this wiring and the
        // tracker-class probe are skipped.
        if (collector != null) {
            Context context2 = this.manager.context;
            DnsConfig config2 = this.manager.configLoader.config;
            DnsStore store2 = this.manager.store;
            collector.config = config2;
            collector.store = store2;
            collector.context = context2;
            // Class.forName only checks that the tracker class can be loaded. When it cannot,
            // sdkFound keeps its earlier value and a warning is logged.
            try {
                Class.forName("com.vivo.analytics.VivoSDKTracker");
                collector.sdkFound = true;
            } catch (Throwable t) {
                if (DnsLog.enabled) {
                    DnsLog.warn("DefaultCollector", "findSdkTracker throwable: " + t);
                }
            }
        }
        Context ctx = this.manager.context;

        NetworkMonitor observer = new NetworkMonitor();
        observer.context = ctx;
        // Recomputes the network name on each change and stores it in the shared
        // NetworkUtils2.networkName. No active network, or one that is not connected, stores an
        // empty string. Type 1 gives "wifi" or the SSID, type 0 gives "mobile" or the extra info
        // and subtype joined by an underscore (for example "internet_LTE"), and any other type
        // gives "other".
        final NetworkChangeListener listener = new NetworkChangeListener() {
            @Override
            public final void onNetworkChange() {
                InitTask task = InitTask.this;
                Context appContext = task.context;
                // bit 2 of the settings flags asks for detailed names (SSID, APN and subtype)
                boolean detailed = (task.manager.config.flags & 2) != 0;
                NetworkInfo info = NetworkUtils2.getActiveNetworkInfo(appContext);
                AtomicReference<String> networkName = NetworkUtils2.networkName;
                String typeName = "";
                if (info == null) {
                    networkName.set("");
                } else {
                    resolve:
                    {
                        if (info.getState() == NetworkInfo.State.CONNECTED) {
                            int type = info.getType();
                            if (type == 1) {
                                typeName = "wifi";
                                if (detailed) {
                                    try {
                                        WifiManager wifiManager = (WifiManager) appContext.getApplicationContext()
                                                .getSystemService("wifi");
                                        // A null WifiManager or null connection info leaves the
                                        // name as "wifi" and jumps past the debug log. An
                                        // exception also leaves "wifi" but falls through to the
                                        // log.
                                        if (wifiManager == null) {
                                            break resolve;
                                        }
                                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                                        if (connectionInfo == null) {
                                            break resolve;
                                        }
                                        typeName = connectionInfo.getSSID();
                                    } catch (Exception e) {
                                        if (DnsLog.enabled) {
                                            DnsLog.warn("NetworkUtils",
                                                    "getNetworkTypeName wifiManager has exception!" + e);
                                        }
                                    }
                                }
                            } else {
                                typeName = type == 0
                                        ? detailed ? info.getExtraInfo() + "_" + info.getSubtypeName() : "mobile"
                                        : "other";
                            }
                            if (DnsLog.enabled) {
                                DnsLog.debug("NetworkUtils", "network name: " + typeName);
                            }
                        }
                    }
                    networkName.set(typeName);
                }
            }
        };

        // A callback is created and registered only when the monitor has none. Any failure during
        // setup or registration is logged and recorded in NetworkUtils2.registerState rather than
        // thrown, so the rest of init still runs.
        if (observer.callback == null) {
            try {
                observer.callback = new DefaultNetworkCallback(observer, listener);
                NetworkUtils2.prepare(ctx);
                ConnectivityManager conn =
                        (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                conn.registerDefaultNetworkCallback(observer.callback);
            } catch (Throwable t) {
                if (DnsLog.enabled) {
                    DnsLog.error("NetStateObserver", "register NetworkCallback Exception:", t);
                }
                NetworkUtils2.registerState.set(5);
            }
        }

        Dispatcher dispatcher3 = this.manager;
        Context context3 = dispatcher3.context;
        dispatcher3.updater = new SingleUploader(context3, dispatcher3);

        ConfigUpdater configUpdater = this.manager.configLoader;
        configUpdater.preParseDomains();
        // state is volatile and written last, so a thread that reads STATE_LOCAL_PARSED also sees
        // the config, store, resolver and updater assigned above.
        this.manager.state = Dispatcher.STATE_LOCAL_PARSED;
        StringBuilder builder = new StringBuilder();
        builder.append("init vhs sdk succeed! ").
                append(TextUtils.isEmpty(host) ? this.context.getPackageName() : host);
        DnsLog.debug("Dispatcher", builder.toString());
    }
}
