/*
 * The start: runs the app under Robolectric, its Android host, with the stand-ins of the outside parties
 * (stubs/), as the README's start command. Not a test (surefire runs it only when named: -Dtest=StartRun).
 *
 * It reads the run's input (a JSON file named by -Drun.input): the device and the outside parties' state
 * before the app starts (signed-in account, networking authorisation, companion apps, device settings,
 * the backend's data, the HTTP DNS table, the zips), then lets the host create the manifest's Application,
 * has the launcher stand-in place FamilyCareWidget22, delivers the events in order, saves the widget as
 * shown to a PNG, and prints the app's log and what each stand-in received.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.launcher2.LauncherStandIn;
import com.evmerel.launcher2.transfer.pack.ILauncherTranslateData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torviria.widget.button.VButton;
import com.vivo.familycare.widget.R;
import com.vivo.familycare.widget.atomwidget.FamilyCareWidget22;
import com.vivo.familycare.widget.service.LauncherTranslateDataService;
import com.vivo.familycare.widget.service.WidgetDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.alvalio.record.FfpmRecorder;
import app.upload.Defaults;
import app.upload.Dispatcher;
import httpdnsserver.HttpDnsServer;
import standin.backend.FamilyCareBackend;
import zipserver.ZipServer;

/**
 * JUnit runs this class through Robolectric. LazyApplication ON delays creating the Application
 * until RuntimeEnvironment.getApplication is first called, which lets beforeStart set up settings,
 * packages and servers first. NATIVE graphics mode makes drawing into bitmaps produce real pixels,
 * which the PNG files need.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * Tag for the say lines, which ShadowLog prints to standard output next to the app's own log.
     */
    private static final String TAG = "StartRun";

    /**
     * The parsed run input, read by every helper that takes a section name. A section that is
     * missing reads as an empty object or array, so that part of the setup is skipped.
     */
    private JsonObject input;
    /**
     * Null unless the input has a "dns" section. The same goes for backend and zips, which is why
     * report and the finally block check each one.
     */
    private HttpDnsServer dns;
    private FamilyCareBackend backend;
    private ZipServer zips;
    /**
     * Null until the first widget is placed; report checks it because it can run after an earlier
     * failure.
     */
    private LauncherStandIn launcher;
    /**
     * Null until the Application is created, so a failure in beforeStart gives a report with no
     * activities part.
     */
    private Application app;
    /** The ids of the widgets in place, in the order placed; an event's "widget" names one (default: the first). */
    private final List<Integer> placed = new ArrayList<>();

    /**
     * The order matters: clock settings, then input, then device and servers, then the
     * Application, then the app's permissions and network, then placing the widget, then the
     * events, then the final PNG. The finally block reports and stops the servers even when a step
     * throws.
     */
    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to the console, so the app's lines and the say lines
        // appear in the order they happen.
        ShadowLog.stream = System.out;
        // the display's vsync comes every 16 ms of the host's clock, as on a device (by default the host runs each
        // frame at once, moving its clock, so a frame callback that posts itself again never lets the looper idle)
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, a frame runs only once the looper's clock has moved 16
        // ms. Each settle step moves it by real elapsed time.
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        String path = System.getProperty("run.input");
        // A missing or empty property throws before the try block, so no report is printed and no
        // server is started.
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("name the run's input: -Drun.input=examples/start.json");
        }
        // Reads the whole file as UTF-8. The top level must be a JSON object, otherwise
        // getAsJsonObject throws.
        input = JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            // Runs while no Application exists yet, so the app's onCreate finds the account,
            // properties, settings, installed packages and servers already in place.
            beforeStart();
            say("the host creates the manifest's Application");
            // Under lazy loading, this first call creates the manifest's Application and runs its
            // onCreate.
            app = RuntimeEnvironment.getApplication();
            // Each string in device.permissions is granted to the app. These grants come after
            // onCreate has already run.
            for (JsonElement permission : array(object("device"), "permissions")) {
                shadowOf(app).grantPermissions(permission.getAsString());
            }
            // Sets connectivity again through the app's context, whose manager shadows are the
            // ones the app queries from now on.
            if (object("device").has("network")) {
                network(app, object("device").get("network").getAsString()); // the app's own WifiManager
            }
            // free storage in MB, as the device reports it
            int freeMb = object("device").has("freeStorageMb") ? object("device").get("freeStorageMb").getAsInt() : 1024;
            // ShadowStatFs counts in 4096-byte blocks, so 256 blocks make one MB. For example,
            // 1024 MB gives 262144 total, free and available blocks, so the storage looks empty.
            ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), freeMb * 256, freeMb * 256, freeMb * 256);
            // Returns at once unless a DNS table was given and the app registered a dispatcher.
            waitForHttpDns();
            // Lets the app's startup requests and posted work finish before the widget exists.
            settle(1500);
            launcher = new LauncherStandIn();
            // Registered before placing, so when the widget's views bind WidgetDataService they
            // get the binder from its onBind.
            launcher.registerService(WidgetDataService.class);
            say("the launcher places FamilyCareWidget22");
            // The first placed id stays at index 0, the widget that events use when they name
            // none.
            placed.add(launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, options()));
            settle(1500);
            // Events run strictly in file order; each one ends with its own settle.
            for (JsonElement event : array("events")) {
                deliver(event.getAsJsonObject());
            }
            // If the events removed every widget, placed is empty and get(0) throws; the finally
            // block still reports.
            png(string(input, "png", "target/run/widget.png"), placed.get(0));
        } finally {
            // Runs on both success and failure. Each server is stopped only if beforeStart got far
            // enough to create it.
            report();
            if (backend != null) {
                backend.stop();
            }
            if (dns != null) {
                dns.stop();
            }
            if (zips != null) {
                zips.close();
            }
        }
    }

    /** The device and the outside parties as they are before the app starts. */
    private void beforeStart() throws Exception {
        // the system side of the device, before the app exists
        Context system = systemContext();
        // A missing account section gives an empty object, so nobody is signed in.
        account(object("account"));
        JsonObject device = object("device");
        ShadowBuild.setBrand(string(device, "brand", "vivo"));
        if (bool(device, "foldable", false)) {
            // Set only when foldable is true. Later entries in properties can still overwrite this
            // key.
            SystemProperties.set("ro.vivo.device.type", "foldable");
        }
        // Every value is read as a string, so numbers and booleans in the JSON are stored as their
        // text.
        for (Map.Entry<String, JsonElement> prop : object(device, "properties").entrySet()) {
            SystemProperties.set(prop.getKey(), prop.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> setting : object(device, "secure").entrySet()) {
            // Secure and System values must be JSON numbers; getAsInt throws on anything else.
            Settings.Secure.putInt(system.getContentResolver(), setting.getKey(), setting.getValue().getAsInt());
        }
        for (Map.Entry<String, JsonElement> setting : object(device, "system").entrySet()) {
            Settings.System.putInt(system.getContentResolver(), setting.getKey(), setting.getValue().getAsInt());
        }
        // Each entry needs a "package" name; metaData and activityActions are optional.
        for (JsonElement pkg : array(device, "installed")) {
            install(system, pkg.getAsJsonObject());
        }
        for (JsonElement name : array(device, "files")) {
            // a file on the device at the path the code gives (a relative one from the run's directory), gone at the end
            File file = new File(name.getAsString());
            // getAbsoluteFile is needed because a bare relative name has no parent, and
            // getParentFile would then return null.
            file.getAbsoluteFile().getParentFile().mkdirs();
            // If the file already exists it is left as it is, contents included.
            file.createNewFile();
            file.deleteOnExit();
        }
        if (device.has("network")) {
            network(system, device.get("network").getAsString()); // connectivity as the app's onCreate finds it
        }
        // the push service's answer to the app's bind: 0 binds, another code refuses
        pushsdk.PushService.setBindError(object("push").has("bindError") ? object("push").get("bindError").getAsInt() : 0);
        // The catalogue keeps the JSON order of the zip names. Each value must be an integer,
        // which the zip server receives unchanged.
        if (input.has("zips")) {
            Map<String, Integer> catalogue = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> zip : input.getAsJsonObject("zips").entrySet()) {
                catalogue.put(zip.getKey(), zip.getValue().getAsInt());
            }
            zips = new ZipServer(catalogue);
            zips.start();
        }
        // The backend section is turned back into JSON text so every "{zip:name}" placeholder can
        // be replaced by that zip's URL. Without a zips section, placeholders stay as literal
        // text.
        if (input.has("backend")) {
            String data = input.get("backend").toString();
            if (zips != null) {
                for (String name : input.getAsJsonObject("zips").keySet()) {
                    data = data.replace("{zip:" + name + "}", zips.url(name));
                }
            }
            File dataFile = File.createTempFile("backend", ".json");
            Files.write(dataFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
            // The backend listens on 443, the default HTTPS port, so the app's URLs need no
            // explicit port.
            backend = new FamilyCareBackend(dataFile).start(443);
            // These JSSE properties are read when the JVM's default SSL context is first created.
            // They make HTTPS clients in this process check certificates against the backend's
            // PKCS12 file.
            System.setProperty("javax.net.ssl.trustStore", backend.trustStoreFile().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", backend.trustStorePassword());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        if (input.has("dns")) {
            // Maps each host name to its addresses, in JSON order; each value must be an array of
            // strings.
            Map<String, List<String>> table = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> host : input.getAsJsonObject("dns").entrySet()) {
                List<String> ips = new ArrayList<>();
                for (JsonElement ip : host.getValue().getAsJsonArray()) {
                    ips.add(ip.getAsString());
                }
                table.put(host.getKey(), ips);
            }
            dns = new HttpDnsServer(table, "run-account", "run-secret");
            // Starts the server before the client is pointed at it, so the app's first lookups
            // find it running.
            dns.start();
            dns.pointClientAtMe();
        }
    }

    /** The account stand-in's signed-in account: the given values, signed in when an openid is set and signedIn isn't false. */
    private static void account(JsonObject account) {
        // Every key except signedIn becomes a system property. Properties set earlier are never
        // cleared, so a later account event without an openid keeps the old one.
        for (Map.Entry<String, JsonElement> entry : account.entrySet()) {
            if (!entry.getKey().equals("signedIn")) {
                System.setProperty("standin.account." + entry.getKey(), entry.getValue().getAsString());
            }
        }
        // For example, {"openid":"a"} signs in, while {"openid":"a","signedIn":false} and {} do
        // not. Values must be JSON primitives, or getAsString throws.
        System.setProperty("standin.account.login",
                String.valueOf(!System.getProperty("standin.account.openid", "").isEmpty() && bool(account, "signedIn", true)));
    }

    /**
     * The device's connectivity (wifi, mobile or none) as the app reads it: ConnectivityManager's active network,
     * WifiManager's state and connection. Returns the Wi-Fi network's info, for the system's broadcasts.
     */
    private static NetworkInfo network(Context context, String kind) {
        // Any kind other than "wifi" or "none", such as "mobile" or a misspelling, is treated as a
        // connected mobile network.
        boolean wifi = kind.equals("wifi");
        // "none" leaves no active network, so getActiveNetworkInfo returns null.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(kind.equals("none") ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, wifi ? ConnectivityManager.TYPE_WIFI
                        : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setWifiState(wifi ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
        // Off Wi-Fi the connection info stays an empty WifiInfo, with no SSID and no completed
        // supplicant state.
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (wifi) {
            shadowOf(info).setSSID("run-wifi");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        // The result always describes the Wi-Fi network, connected only for "wifi"; the network
        // event uses it for the Wi-Fi broadcasts.
        return ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, wifi, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * The ActivityThread's system context, used for the device side of the setup that the app does
     * not do itself.
     */
    private static Context systemContext() {
        return ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
    }

    /**
     * metaData values are stored as booleans only; getAsBoolean turns any other JSON value to
     * false or throws.
     */
    private static void install(Context system, JsonObject pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg.get("package").getAsString();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        for (Map.Entry<String, JsonElement> meta : object(pkg, "metaData").entrySet()) {
            info.applicationInfo.metaData.putBoolean(meta.getKey(), meta.getValue().getAsBoolean());
        }
        shadowOf(system.getPackageManager()).installPackage(info);
        for (JsonElement action : array(pkg, "activityActions")) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = info.packageName;
            // Each package gets a single activity named after it plus ".Main"; every listed action
            // resolves to that activity.
            activity.name = info.packageName + ".Main";
            activity.applicationInfo = info.applicationInfo;
            android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
            resolve.activityInfo = activity;
            // The registered intent has only an action, so queries for that action find this
            // package's activity.
            shadowOf(system.getPackageManager()).addResolveInfoForIntent(new Intent(action.getAsString()), resolve);
        }
    }

    /** Before any request, the HTTP DNS client must be running (state 2) with its config fetched. */
    private void waitForHttpDns() throws Exception {
        // Looks up the dispatcher stored under the app's package name. The cast assumes store is a
        // ConcurrentHashMap.
        Object dispatcher = ((ConcurrentHashMap<?, ?>) Defaults.DEFAULT.store).get(app.getPackageName());
        // Without a dispatcher or a DNS table there is nothing to wait for.
        if (!(dispatcher instanceof Dispatcher) || dns == null) {
            return;
        }
        Dispatcher d = (Dispatcher) dispatcher;
        // Both loops share one 10-second deadline. Running out of time does not throw; the reached
        // states are just logged.
        long end = System.currentTimeMillis() + 10_000;
        while (d.state != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Asks for the config once the client is running, then polls for its result.
        d.configLoader.updateConfig();
        while ((d.configLoader.config == null || d.configLoader.config.state != 2) && System.currentTimeMillis() < end) {
            // Idles the main looper between polls so work posted there can run while this thread
            // waits.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        say("HTTP DNS client state " + d.state + ", config state " + (d.configLoader.config == null ? "none" : d.configLoader.config.state));
    }

    /**
     * Every option is stored as a string, so a number 2 becomes "2". An empty result makes place
     * skip the options update and its broadcast.
     */
    private Bundle options() {
        Bundle options = new Bundle();
        for (Map.Entry<String, JsonElement> option : object("widgetOptions").entrySet()) {
            options.putString(option.getKey(), option.getValue().getAsString());
        }
        return options;
    }

    /**
     * Each type does its action, and even an unknown type is followed by the settle, the
     * post-removal report and the dialog check below.
     */
    private void deliver(JsonObject event) throws Exception {
        String type = event.get("type").getAsString();
        say("event " + event);
        switch (type) {
            case "broadcast": {
                Intent intent = new Intent(event.get("action").getAsString());
                // An explicit class means only FamilyCareWidget22 gets the broadcast, not every
                // receiver of the action.
                if (bool(event, "toWidget", false)) {
                    intent.setClass(app, FamilyCareWidget22.class);
                }
                for (Map.Entry<String, JsonElement> extra : object(event, "extras").entrySet()) {
                    JsonElement value = extra.getValue();
                    // Extras must be JSON primitives. Numbers go in as int, so a value needing a
                    // long belongs in longExtras.
                    if (value.getAsJsonPrimitive().isBoolean()) {
                        intent.putExtra(extra.getKey(), value.getAsBoolean());
                    } else if (value.getAsJsonPrimitive().isNumber()) {
                        intent.putExtra(extra.getKey(), value.getAsInt());
                    } else {
                        intent.putExtra(extra.getKey(), value.getAsString());
                    }
                }
                for (Map.Entry<String, JsonElement> extra : object(event, "longExtras").entrySet()) {
                    intent.putExtra(extra.getKey(), extra.getValue().getAsLong());
                }
                // Each object's keys are parsed as integer keys with integer values, giving a
                // HashMap that is put as a Serializable extra.
                for (Map.Entry<String, JsonElement> extra : object(event, "idMapExtras").entrySet()) {
                    HashMap<Integer, Integer> map = new HashMap<>();
                    for (Map.Entry<String, JsonElement> pair : extra.getValue().getAsJsonObject().entrySet()) {
                        map.put(Integer.parseInt(pair.getKey()), pair.getValue().getAsInt());
                    }
                    intent.putExtra(extra.getKey(), map);
                }
                app.sendBroadcast(intent);
                break;
            }
            case "push":
                // toString gives the content's JSON text, so an object is sent serialized and a
                // plain string keeps its quotes.
                pushsdk.PushService.deliverMessage(app, event.get("content").toString());
                break;
            case "state":
                launcher.widgetState(widget(event), event.get("state").getAsInt());
                break;
            case "swipe":
                // getIdentifier returns 0 for an unknown view name, and findViewById then finds
                // nothing.
                swipe(widget(event), app.getResources().getIdentifier(string(event, "view", "viewPage_id"), "id", app.getPackageName()));
                break;
            case "click":
                launcher.click(widget(event), app.getResources().getIdentifier(event.get("view").getAsString(), "id", app.getPackageName()));
                break;
            case "backup": {
                // "as" sets the calling package; any name other than the launcher's gets a
                // different uid.
                ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, string(event, "as", LauncherStandIn.PACKAGE));
                File out = launcher.backup(data, new File(string(event, "file", "target/run/backup.zip")));
                say("backup file " + (out == null ? "none" : out + " " + out.length() + " bytes"));
                break;
            }
            case "restore": {
                // A restore always binds as the launcher package.
                ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, LauncherStandIn.PACKAGE);
                launcher.restore(data, new File(event.get("file").getAsString()));
                break;
            }
            case "png":
                png(event.get("file").getAsString(), widget(event));
                break;
            case "place":
                // An extra widget gets the same options as the first.
                placed.add(launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, options()));
                say("placed widget " + placed.get(placed.size() - 1));
                break;
            case "dialog":
                press(event.get("button").getAsString());
                break;
            case "remove":
                remove(widget(event));
                break;
            case "configuration":
                configuration(event.get("qualifiers").getAsString());
                break;
            case "setting": {
                // the companion app writes the setting through the system's resolver, which tells its observers
                Context system = systemContext();
                String name = event.get("name").getAsString();
                String value = event.get("value").getAsString();
                // Only "system" picks Settings.System; any other table name, or none, writes to
                // Settings.Secure.
                boolean written = string(event, "table", "secure").equals("system")
                        ? Settings.System.putString(system.getContentResolver(), name, value)
                        : Settings.Secure.putString(system.getContentResolver(), name, value);
                say("setting " + name + " = " + value + " written: " + written);
                break;
            }
            case "account":
                account(event);
                // Logs the login state before listeners are told, since account() has already
                // changed the properties the account SDK reads.
                say("account signed in: " + BBKAccountManager.getInstance().isLogin() + ", openid "
                        + System.getProperty("standin.account.openid", "") + "; the account SDK tells its listeners");
                BBKAccountManager.getInstance().notifyAccountsUpdated();
                break;
            case "network": {
                String kind = event.get("network").getAsString();
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Read before network() replaces the active network, so the change from before to
                // after can be detected.
                NetworkInfo before = connectivity.getActiveNetworkInfo();
                boolean wifiBefore = before != null && before.getType() == ConnectivityManager.TYPE_WIFI;
                NetworkInfo wifi = network(app, kind);
                if (zips != null) {
                    zips.dropAfter = kind.equals("none") ? 0 : -1; // with no network, a download from the zip stand-in breaks off
                }
                // the system's broadcasts for the change: the Wi-Fi switch and the Wi-Fi network (when they moved), connectivity
                if (wifiBefore != wifi.isConnected()) {
                    // The Wi-Fi broadcasts are sent only when Wi-Fi connectivity flips. For
                    // example, mobile to none sends only the connectivity broadcast below.
                    app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                            .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.isConnected() ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED)
                            .putExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, wifiBefore ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED));
                    app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
                }
                // Sent on every network event, even when the kind did not change.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, kind.equals("none")));
                // and the default-network callbacks registered with ConnectivityManager
                android.net.Network network = ShadowNetwork.newInstance(wifi.isConnected() ? 100 : 101);
                // Every registered callback gets onLost for "none" and onAvailable otherwise, with
                // a network whose id differs for Wi-Fi and mobile.
                for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                    if (kind.equals("none")) {
                        callback.onLost(network);
                    } else {
                        callback.onAvailable(network);
                    }
                }
                // Logs what the app now reads from its own managers after the change.
                NetworkInfo active = connectivity.getActiveNetworkInfo();
                WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
                say("network " + kind + ": active network " + (active == null ? "none" : "type " + active.getType() + " " + active.getState())
                        + ", Wi-Fi state " + wifiManager.getWifiState() + " " + wifiManager.getConnectionInfo().getSSID());
                break;
            }
            // A wait does nothing but run the settle below, for waitMs or 1500 ms.
            case "wait":
                break;
            default:
                say("unknown event type " + type);
        }
        // The default settle is 1500 ms. The dialog check runs after it, so dialogs that the
        // event's background work brings up are caught.
        settle(event.has("waitMs") ? event.get("waitMs").getAsLong() : 1500);
        if (type.equals("remove")) {
            report(); // once the app has handled the removal
        }
        dialogShown();
    }

    /**
     * The dialog last reported, so a dialog that stays open is logged once, not after every event.
     */
    private Dialog lastDialog;

    /** A dialog the event brought up: its title, message and buttons. */
    private void dialogShown() {
        Dialog dialog = shownDialog();
        if (dialog == null || dialog == lastDialog) {
            return;
        }
        lastDialog = dialog;
        List<String> texts = new ArrayList<>();
        // Title, message and the three standard buttons; views that are missing or not visible are
        // left out.
        for (int id : new int[]{com.torviria.core.R.id.alertTitle, android.R.id.message, android.R.id.button1, android.R.id.button2, android.R.id.button3}) {
            android.view.View view = dialog.findViewById(id);
            if (view != null && view.getVisibility() == android.view.View.VISIBLE) {
                // VButton text is read through its own getter; every other view found by these ids
                // is treated as a TextView.
                texts.add(String.valueOf(view instanceof VButton ? ((VButton) view).getText() : ((android.widget.TextView) view).getText()));
            }
        }
        say("dialog shown: " + texts);
    }

    /** The widget an event acts on: its "widget" (a placed widget's id), else the first in place. */
    private int widget(JsonObject event) {
        // The given id is not checked against placed.
        return event.has("widget") ? event.get("widget").getAsInt() : placed.get(0);
    }

    /**
     * The launcher removes the widget. Removing the last one disables the provider, whose onDisabled ends the
     * process (exitProcess): the report then goes out as the exit is seen, else once the app has handled the removal.
     */
    @SuppressWarnings("removal")
    private void remove(int id) {
        // Decided from this run's own list: removing the only widget counts as removing the last
        // one.
        boolean last = placed.size() == 1;
        if (last) {
            // checkPermission allows everything, and checkExit does not throw, so the exit goes
            // ahead after the report has been printed.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    say("the process ends (exit " + status + ")");
                    report();
                    // Flushes the console so the report is fully written before the process ends.
                    System.out.flush();
                }
            });
        }
        // The launcher sends DISABLED only when last is true.
        launcher.remove(id, FamilyCareWidget22.class, last);
        // Integer.valueOf makes List.remove remove by value; a plain int would remove by index.
        placed.remove(Integer.valueOf(id));
    }

    /**
     * A configuration change (Robolectric qualifiers, e.g. "+land", "+night", "w900dp-h1000dp-xhdpi"): the system
     * gives it to the app (Application.onConfigurationChanged and its callbacks), the launcher to the widgets' views.
     */
    private void configuration(String qualifiers) {
        // Robolectric applies the qualifiers to the app's resources; a leading "+" adds to the
        // current ones instead of replacing them.
        RuntimeEnvironment.setQualifiers(qualifiers);
        // A copy, so the configuration handed out does not change under a later qualifier change.
        android.content.res.Configuration config = new android.content.res.Configuration(app.getResources().getConfiguration());
        say("configuration " + config + ", screen " + app.getResources().getDisplayMetrics().widthPixels + "x"
                + app.getResources().getDisplayMetrics().heightPixels + " px");
        // The app is told before the widgets' views, in that order.
        app.onConfigurationChanged(config);
        launcher.configurationChanged(config);
    }

    /** A finger drags across the view from right to left, as a page swipe. */
    private void swipe(int id, int viewId) throws InterruptedException {
        // The view must already be laid out. With zero width, every touch lands at x = 0 and
        // nothing is dragged.
        android.view.View view = launcher.viewOf(id).findViewById(viewId);
        long down = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // For a width of 1000 px, the drag starts at 900 and moves 80 px every 16 ms. The tenth
        // move is at 100, at down+160 ms, and the lift comes at 100, at down+176 ms.
        float from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Moves the looper's clock 16 ms before each move, so the pager sees real timing for
            // its velocity and its frames run in between.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 16L, android.view.MotionEvent.ACTION_MOVE,
                    from - step * view.getWidth() * 0.08f, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 176, android.view.MotionEvent.ACTION_UP,
                view.getWidth() * 0.1f, y, 0));
        // Gives the pager's fling or snap animation time to finish.
        settle(800);
    }

    private void png(String file, int id) throws Exception {
        say("widget saved as shown: " + launcher.savePng(id, new File(file)));
        Dialog dialog = shownDialog();
        if (dialog != null) {
            // "widget.png" becomes "widget-dialog.png", and a name without .png, such as "shot",
            // becomes "shot-dialog.png".
            say("dialog saved as shown: " + saveDialogPng(dialog, new File(file.replaceFirst("(\\.png)?$", "-dialog.png"))));
        }
    }

    /** The dialog the app shows now (the last shown that still shows), or null. */
    private static Dialog shownDialog() {
        // Searches from the newest; dialogs that were dismissed stay in the list but no longer
        // report isShowing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses the button of the shown dialog whose text or view id name is the given one, as a tap would. */
    private void press(String button) throws InterruptedException {
        Dialog dialog = shownDialog();
        // With no dialog shown, nothing is searched and the press is logged as not found.
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), button);
        // A label may sit inside a clickable container, so the search climbs to the nearest
        // clickable ancestor; it stops at the root if none is clickable.
        while (view != null && !view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        say("dialog " + (dialog == null ? "none shown" : dialog.getClass().getSimpleName()) + ": " + button
                + (view == null ? " not found" : " pressed, handled " + view.performClick()));
        settle(800);
        // The comparison is by object, telling whether the same dialog stayed up or another
        // replaced it.
        Dialog now = shownDialog();
        say("dialog shown now: " + (now == null ? "none" : now.getClass().getSimpleName() + (now == dialog ? " (the same)" : " (another)")));
    }

    private static View find(View view, String button) {
        // Hidden subtrees are skipped, so an invisible view with the same name or text is never
        // pressed.
        if (!view.isShown()) {
            return null;
        }
        // Because && binds tighter than ||, either a resource name match or an exact text match is
        // enough. Ids from View.generateViewId stay at or below 0xffffff and have no entry name,
        // so they are never looked up.
        if (view.getId() > 0xffffff && button.equals(view.getResources().getResourceEntryName(view.getId()))
                || view instanceof TextView && button.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), button);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the dialog's window out at the screen's width and draws it, on grey, into a PNG file. */
    private File saveDialogPng(Dialog dialog, File out) throws Exception {
        View decor = dialog.getWindow().getDecorView();
        android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
        // The width is fixed to the screen's; the height may be anything up to the screen's.
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getMeasuredWidth(), decor.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        // Grey is filled in first so the dialog's transparent areas and rounded corners stand out
        // in the PNG.
        bitmap.eraseColor(0xff808080);
        decor.draw(new Canvas(bitmap));
        return LauncherStandIn.writePng(bitmap, out);
    }

    /**
     * Lets the app's threads and the main looper run for a while (requests, posted and delayed work), the host's
     * clock moving with the real one, and the launcher drawing the widget's frames (animations, scrolls).
     */
    private void settle(long millis) throws InterruptedException {
        // Each pass sleeps about 16 ms. For example, settle(1500) makes roughly 90 passes, each
        // drawing every placed widget.
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (last < end) {
            Thread.sleep(16);
            long now = System.currentTimeMillis();
            // The clock moves by the real time measured, not a fixed 16 ms, because a sleep can
            // last longer than asked.
            ShadowLooper.idleMainLooper(now - last, java.util.concurrent.TimeUnit.MILLISECONDS);
            last = now;
            for (int id : placed) {
                launcher.drawFrame(id);
            }
        }
        // Runs whatever has become due by the end time.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Can run from the finally block, after a removal and from checkExit, so every part checks
     * that its source exists.
     */
    private void report() {
        System.out.println("==== what the stand-ins received ====");
        if (dns != null) {
            System.out.println("HTTP DNS server: " + dns.queries);
        }
        if (backend != null) {
            for (FamilyCareBackend.RecordedRequest request : backend.getRequests()) {
                System.out.println("backend: " + request);
            }
            System.out.println("backend confirmed push messages: " + backend.getConfirmedMessages());
        }
        if (zips != null) {
            System.out.println("zip server: " + zips.requests);
        }
        // Lists the single analytics events and counts the fault records the app made.
        System.out.println("analytics: " + com.vivo.vcode.Tracker.getSingleEvents());
        System.out.println("fault reports: " + FfpmRecorder.getInstance().getRecords().size());
        System.out.println("push service: bound=" + pushsdk.PushService.isBound() + " received=" + pushsdk.PushService.received());
        if (launcher != null) {
            System.out.println("launcher: " + launcher.received);
        }
        if (app != null) {
            List<String> started = new ArrayList<>();
            Intent next;
            // Robolectric hands back the most recently started intent first, so inserting at index
            // 0 restores start order. Reading consumes the intents, so a later report lists only
            // newer ones.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(0, next + " " + next.getExtras());
            }
            System.out.println("activities started: " + started);
        }
    }

    private static void say(String line) {
        Log.i(TAG, line);
    }

    private JsonObject object(String name) {
        return object(input, name);
    }

    private JsonArray array(String name) {
        return array(input, name);
    }

    /**
     * Only a missing name gives the empty default; a name present with another JSON type makes
     * getAsJsonObject throw.
     */
    private static JsonObject object(JsonObject from, String name) {
        return from.has(name) ? from.getAsJsonObject(name) : new JsonObject();
    }

    private static JsonArray array(JsonObject from, String name) {
        return from.has(name) ? from.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * The fallback is used only when the key is absent; a JSON null value is still read with
     * getAsString.
     */
    private static String string(JsonObject from, String name, String fallback) {
        return from.has(name) ? from.get(name).getAsString() : fallback;
    }

    private static boolean bool(JsonObject from, String name, boolean fallback) {
        return from.has(name) ? from.get(name).getAsBoolean() : fallback;
    }
}
