/*
 * Runs one config download and reports its outcome through resultCallback. It reports -1 with a
 * message when no server is set, when the type does not match, or when anything throws. A non-200
 * answer reports its HTTP code, and 200 "ok" follows once the fetched values are written into
 * config. apply copies each key the answer holds onto the matching config field by reflection
 * under config.lock, then clears the derived lists.
 */
package tasks;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.dns.DnsConfig;
import app.upload.Dispatcher;
import app.upload.DnsProvider;
import callbacks.ResultCallback;
import callbacks.StoreCallback;
import httpdns.PrefsCache;
import logging.DnsLog;
import requests.FetchRequest;
import types.TypeReference;

/**
 * Fetches the HTTP DNS config: GET http://{server}/v1/config?pkg=P&dataVersion=V, where server
 * ("host:port") is the system property vhs.config.server. A 200 answer is a JSON object keyed by
 * the config's preference keys (provider, forbiden, accountId, secret, httpServerIps, blackList,
 * ...); the keys it holds are set on the config, which is then marked updated and saved.
 */
public final class ConfigFetchTask {
    public static final String SERVER_PROPERTY = "vhs.config.server";

    public final DnsProvider provider;
    public final StoreCallback storeCallback;
    public final DnsConfig config;
    public final ResultCallback resultCallback;
    public final FetchRequest request;

    public ConfigFetchTask(DnsProvider provider, StoreCallback storeCallback, DnsConfig config,
                           ResultCallback resultCallback, FetchRequest request) {
        this.provider = provider;
        this.storeCallback = storeCallback;
        this.config = config;
        this.resultCallback = resultCallback;
        this.request = request;
    }

    public void execute(TypeReference typeReference) {
        // Read on every call, so a property set later takes effect on the next fetch.
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            resultCallback.onResult(-1, "no config server");
            return;
        }
        // The TypeReference must name exactly the config's runtime class; a subclass or superclass
        // is refused.
        if (typeReference.type != config.getClass()) {
            resultCallback.onResult(-1, "config type " + typeReference.type + " is not " + config.getClass());
            return;
        }
        HttpURLConnection connection = null;
        try {
            // A provider that is not a Dispatcher throws ClassCastException here, which the catch
            // below reports as -1.
            String pkg = ((Dispatcher) provider).context.getPackageName();
            URL url = new URL("http://" + server + "/v1/config?pkg=" + URLEncoder.encode(pkg, "UTF-8")
                    + "&dataVersion=" + URLEncoder.encode(String.valueOf(config.dataVersion), "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int code = connection.getResponseCode();
            // Any code other than 200, other 2xx codes included, is passed on as the result code
            // without reading a body; the finally block still disconnects.
            if (code != 200) {
                resultCallback.onResult(code, "http code " + code);
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // A body that is not a JSON object throws here, so nothing is applied and -1 is
            // reported.
            apply(new JSONObject(out.toString("UTF-8")));
            resultCallback.onResult(200, "ok");
        } catch (Exception e) {
            resultCallback.onResult(-1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void apply(JSONObject json) throws Exception {
        synchronized (config.lock) {
            // The field map is built once and kept on the config for later fetches.
            if (config.entries == null) {
                config.entries = config.collectFields();
            }
            for (Map.Entry<String, PrefsCache.FieldEntry> entry
                    : ((HashMap<String, PrefsCache.FieldEntry>) config.entries).entrySet()) {
                if (!json.has(entry.getKey())) {
                    continue;
                }
                // Int, long, boolean and String fields take a typed read, which turns "5" into 5
                // for an int field and throws when conversion fails; fields of other types get the
                // raw JSON value.
                Class<?> type = entry.getValue().field.getType();
                Object value = json.get(entry.getKey());
                if (type == int.class) {
                    value = json.getInt(entry.getKey());
                } else if (type == long.class) {
                    value = json.getLong(entry.getKey());
                } else if (type == boolean.class) {
                    value = json.getBoolean(entry.getKey());
                } else if (type == String.class) {
                    value = json.getString(entry.getKey());
                }
                // Fields are written one at a time; if a later set throws, the fields already
                // written keep their new values.
                entry.getValue().field.setAccessible(true);
                entry.getValue().field.set(config, value);
            }
            // lists parsed from the old values are parsed again from the new ones
            config.ipList = null;
            config.errorIps = null;
            config.preParseList = null;
        }
        // Logging happens after the lock is released and uses the config's toString.
        if (DnsLog.enabled) {
            DnsLog.debug("ConfigUpdater", "fetched config: " + config);
        }
    }
}
