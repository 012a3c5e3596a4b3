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
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import com.evmerel.launcher2.LauncherStandIn;
import com.evmerel.launcher2.transfer.pack.ILauncherTranslateData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    private static final String TAG = "StartRun";

    private JsonObject input;
    private HttpDnsServer dns;
    private FamilyCareBackend backend;
    private ZipServer zips;
    private LauncherStandIn launcher;
    private Application app;
    private int widgetId;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // the display's vsync comes every 16 ms of the host's clock, as on a device (by default the host runs each
        // frame at once, moving its clock, so a frame callback that posts itself again never lets the looper idle)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16));
        String path = System.getProperty("run.input");
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("name the run's input: -Drun.input=examples/start.json");
        }
        input = JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        try {
            beforeStart();
            say("the host creates the manifest's Application");
            app = RuntimeEnvironment.getApplication();
            for (JsonElement permission : array(object("device"), "permissions")) {
                shadowOf(app).grantPermissions(permission.getAsString());
            }
            // free storage in MB, as the device reports it
            int freeMb = object("device").has("freeStorageMb") ? object("device").get("freeStorageMb").getAsInt() : 1024;
            ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), freeMb * 256, freeMb * 256, freeMb * 256);
            waitForHttpDns();
            settle(1500);
            launcher = new LauncherStandIn();
            launcher.registerService(WidgetDataService.class);
            say("the launcher places FamilyCareWidget22");
            widgetId = launcher.place(FamilyCareWidget22.class, R.layout.familycare_widget_22, options());
            settle(1500);
            for (JsonElement event : array("events")) {
                deliver(event.getAsJsonObject());
            }
            png(string(input, "png", "target/run/widget.png"));
        } finally {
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
        Context system = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
        JsonObject account = object("account");
        System.setProperty("standin.account.login", String.valueOf(account.has("openid") && bool(account, "signedIn", true)));
        for (Map.Entry<String, JsonElement> entry : account.entrySet()) {
            if (!entry.getKey().equals("signedIn")) {
                System.setProperty("standin.account." + entry.getKey(), entry.getValue().getAsString());
            }
        }
        JsonObject device = object("device");
        ShadowBuild.setBrand(string(device, "brand", "vivo"));
        for (Map.Entry<String, JsonElement> prop : object(device, "properties").entrySet()) {
            SystemProperties.set(prop.getKey(), prop.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> setting : object(device, "secure").entrySet()) {
            Settings.Secure.putInt(system.getContentResolver(), setting.getKey(), setting.getValue().getAsInt());
        }
        for (Map.Entry<String, JsonElement> setting : object(device, "system").entrySet()) {
            Settings.System.putInt(system.getContentResolver(), setting.getKey(), setting.getValue().getAsInt());
        }
        for (JsonElement pkg : array(device, "installed")) {
            install(system, pkg.getAsJsonObject());
        }
        // the push service's answer to the app's bind: 0 binds, another code refuses
        pushsdk.PushService.setBindError(object("push").has("bindError") ? object("push").get("bindError").getAsInt() : 0);
        if (input.has("zips")) {
            Map<String, Integer> catalogue = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> zip : input.getAsJsonObject("zips").entrySet()) {
                catalogue.put(zip.getKey(), zip.getValue().getAsInt());
            }
            zips = new ZipServer(catalogue);
            zips.start();
        }
        if (input.has("backend")) {
            String data = input.get("backend").toString();
            if (zips != null) {
                for (String name : input.getAsJsonObject("zips").keySet()) {
                    data = data.replace("{zip:" + name + "}", zips.url(name));
                }
            }
            File dataFile = File.createTempFile("backend", ".json");
            Files.write(dataFile.toPath(), data.getBytes(StandardCharsets.UTF_8));
            backend = new FamilyCareBackend(dataFile).start(443);
            System.setProperty("javax.net.ssl.trustStore", backend.trustStoreFile().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", backend.trustStorePassword());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        if (input.has("dns")) {
            Map<String, List<String>> table = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> host : input.getAsJsonObject("dns").entrySet()) {
                List<String> ips = new ArrayList<>();
                for (JsonElement ip : host.getValue().getAsJsonArray()) {
                    ips.add(ip.getAsString());
                }
                table.put(host.getKey(), ips);
            }
            dns = new HttpDnsServer(table, "run-account", "run-secret");
            dns.start();
            dns.pointClientAtMe();
        }
    }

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
            activity.name = info.packageName + ".Main";
            activity.applicationInfo = info.applicationInfo;
            android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
            resolve.activityInfo = activity;
            shadowOf(system.getPackageManager()).addResolveInfoForIntent(new Intent(action.getAsString()), resolve);
        }
    }

    /** Before any request, the HTTP DNS client must be running (state 2) with its config fetched. */
    private void waitForHttpDns() throws Exception {
        Object dispatcher = ((ConcurrentHashMap<?, ?>) Defaults.DEFAULT.store).get(app.getPackageName());
        if (!(dispatcher instanceof Dispatcher) || dns == null) {
            return;
        }
        Dispatcher d = (Dispatcher) dispatcher;
        long end = System.currentTimeMillis() + 10_000;
        while (d.state != 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        d.configLoader.updateConfig();
        while ((d.configLoader.config == null || d.configLoader.config.state != 2) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        say("HTTP DNS client state " + d.state + ", config state " + (d.configLoader.config == null ? "none" : d.configLoader.config.state));
    }

    private Bundle options() {
        Bundle options = new Bundle();
        for (Map.Entry<String, JsonElement> option : object("widgetOptions").entrySet()) {
            options.putString(option.getKey(), option.getValue().getAsString());
        }
        return options;
    }

    private void deliver(JsonObject event) throws Exception {
        String type = event.get("type").getAsString();
        say("event " + event);
        switch (type) {
            case "broadcast": {
                Intent intent = new Intent(event.get("action").getAsString());
                if (bool(event, "toWidget", false)) {
                    intent.setClass(app, FamilyCareWidget22.class);
                }
                for (Map.Entry<String, JsonElement> extra : object(event, "extras").entrySet()) {
                    JsonElement value = extra.getValue();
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
                pushsdk.PushService.deliverMessage(app, event.get("content").toString());
                break;
            case "state":
                launcher.widgetState(widgetId, event.get("state").getAsInt());
                break;
            case "swipe":
                swipe(app.getResources().getIdentifier(string(event, "view", "viewPage_id"), "id", app.getPackageName()));
                break;
            case "click":
                launcher.click(widgetId, app.getResources().getIdentifier(event.get("view").getAsString(), "id", app.getPackageName()));
                break;
            case "backup": {
                ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, string(event, "as", LauncherStandIn.PACKAGE));
                File out = launcher.backup(data, new File(string(event, "file", "target/run/backup.zip")));
                say("backup file " + (out == null ? "none" : out + " " + out.length() + " bytes"));
                break;
            }
            case "restore": {
                ILauncherTranslateData data = launcher.bindBackup(LauncherTranslateDataService.class, LauncherStandIn.PACKAGE);
                launcher.restore(data, new File(event.get("file").getAsString()));
                break;
            }
            case "png":
                png(event.get("file").getAsString());
                break;
            case "remove":
                // removing the last widget disables the provider, which ends the process: report first
                report();
                launcher.remove(widgetId, FamilyCareWidget22.class, bool(event, "last", true));
                break;
            case "wait":
                break;
            default:
                say("unknown event type " + type);
        }
        settle(event.has("waitMs") ? event.get("waitMs").getAsLong() : 1500);
    }

    /** A finger drags across the view from right to left, as a page swipe. */
    private void swipe(int viewId) throws InterruptedException {
        android.view.View view = launcher.viewOf(widgetId).findViewById(viewId);
        long down = android.os.SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.9f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
        for (int step = 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 16L, android.view.MotionEvent.ACTION_MOVE,
                    from - step * view.getWidth() * 0.08f, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 176, android.view.MotionEvent.ACTION_UP,
                view.getWidth() * 0.1f, y, 0));
        settle(800);
    }

    private void png(String file) throws Exception {
        say("widget saved as shown: " + launcher.savePng(widgetId, new File(file)));
    }

    /**
     * Lets the app's threads and the main looper run for a while (requests, posted and delayed work), the host's
     * clock moving with the real one, and the launcher drawing the widget's frames (animations, scrolls).
     */
    private void settle(long millis) throws InterruptedException {
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (last < end) {
            Thread.sleep(16);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, java.util.concurrent.TimeUnit.MILLISECONDS);
            last = now;
            if (launcher != null && widgetId != 0) {
                launcher.drawFrame(widgetId);
            }
        }
        ShadowLooper.idleMainLooper();
    }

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
        System.out.println("analytics: " + com.vivo.vcode.Tracker.getSingleEvents());
        System.out.println("fault reports: " + FfpmRecorder.getInstance().getRecords().size());
        System.out.println("push service: bound=" + pushsdk.PushService.isBound() + " received=" + pushsdk.PushService.received());
        if (launcher != null) {
            System.out.println("launcher: " + launcher.received);
        }
        if (app != null) {
            List<String> started = new ArrayList<>();
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                started.add(next.toString());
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

    private static JsonObject object(JsonObject from, String name) {
        return from.has(name) ? from.getAsJsonObject(name) : new JsonObject();
    }

    private static JsonArray array(JsonObject from, String name) {
        return from.has(name) ? from.getAsJsonArray(name) : new JsonArray();
    }

    private static String string(JsonObject from, String name, String fallback) {
        return from.has(name) ? from.get(name).getAsString() : fallback;
    }

    private static boolean bool(JsonObject from, String name, boolean fallback) {
        return from.has(name) ? from.get(name).getAsBoolean() : fallback;
    }
}
