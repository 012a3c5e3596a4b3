/*
 * Loads HTTP DNS settings from shared preferences into a DnsConfig, derives runtime state from it,
 * and starts a background request for server configuration. init must run first, with config
 * already set: it attaches a cached preferences holder, makes or reuses a persisted uid, fills the
 * IP-direct map, copies each stored setting into config, passes config to DnsServerList and
 * HttpDnsOptions, then calls applyConfig with remote sync. applyConfig rebuilds the hijack IP set
 * and the black-list domains and patterns. On a worker thread it then decodes the account and
 * secret keys and builds the request parameters. The single shared instance is reached through
 * getInstance.
 */
package app.httpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import app.async.AsyncTaskRunner;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sysinfo.KeyStoreCipher;
import app.dnsconfig.DnsServerList;
import app.dnsconfig.HttpDnsConfigSync;
import app.dnsconfig.HttpDnsOptions;
import app.tasks.ConfigRequestRunnable;
import sdk.NetworkSdkContext;
import app.backdomain.BackDomainManager;
import app.ipdirect.IpDirectStrategyManager;
import net.zendezo.NetUtils2;

public final class HttpDnsManager {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile HttpDnsManager instance;
    /**
     * Must be non-null before init, which reads and writes it directly; each applyConfig call
     * replaces it.
     */
    public DnsConfig config;
    /**
     * Exact host names from the black list; each applyConfig call clears and rebuilds it.
     */
    public final ArrayList<String> plainDomains;
    public boolean paramsLoaded;
    /**
     * Regular expressions compiled from black-list entries that contain '*'.
     */
    public final ArrayList<Pattern> wildcardPatterns;
    /**
     * Hijack IPs from config; applyConfig clears and refills it while holding the set's own lock.
     */
    public final HashSet<String> hijackIps;

    /**
     * Keys and uid start empty, flags off and counters at zero until init and applyConfig fill
     * them.
     */
    public HttpDnsManager() {
        new ArrayList();
        this.paramsLoaded = false;
        this.accountKey = "";
        this.secretKey = "";
        this.uid = "";
        this.httpsRequestEnabled = false;
        this.alternateDomainEnabled = false;
        this.httpDnsEnabled = 0;
        this.ipRetryThreshold = 0;
        this.plainDomains = new ArrayList();
        this.wildcardPatterns = new ArrayList();
        this.hijackIps = new HashSet();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists, and the second check
     * inside the lock keeps two threads from both creating one.
     */
    public static HttpDnsManager getInstance() {
        if (HttpDnsManager.instance == null) {
            synchronized(HttpDnsManager.class) {
                if (HttpDnsManager.instance == null) {
                    HttpDnsManager.instance = new HttpDnsManager();
                }
            }
        }

        return HttpDnsManager.instance;
    }

    /**
     * Scales config.cacheTime by 1000 (seconds to milliseconds), e.g. 300 gives 300000; returns 0
     * while no config is set.
     */
    public final long getCacheTime() {
        DnsConfig current = this.config;
        if (current == null) {
            return 0L;
        } else {
            return current.cacheTime * 1000;
        }
    }

    /**
     * Stores config, copies its flags into this manager and rebuilds the hijack set and black-list
     * lists; only when syncRemote is true is the remote config request queued, otherwise just
     * local state changes.
     */
    public final void applyConfig(DnsConfig config, boolean syncRemote, Context context) {
        String hijackIpsString;
        this.config = config;
        this.httpDnsEnabled = config.firstEnable;
        this.httpsRequestEnabled = config.httpsRequestEnabled;
        this.alternateDomainEnabled = config.alternateDomainEnabled;
        this.ipRetryThreshold = config.ipRetryThreshold;
        hijackIpsString = config.hijackIpList;

        synchronized (this.hijackIps) {
            this.hijackIps.clear();
            if (!TextUtils.isEmpty(hijackIpsString)) {
                String[] configIp = hijackIpsString.split(",");
                for (String hijackIp : configIp) {
                    if (!hijackIp.isEmpty()) {
                        this.hijackIps.add(hijackIp);
                    }
                }
            }
        }

        String serverIps;
        if (this.config.httpsRequestEnabled) {
            serverIps = this.config.httpsServerIps;
        } else {
            serverIps = this.config.httpServerIps;
        }

        if (!TextUtils.isEmpty(serverIps)) {
            new ArrayList<>(Arrays.asList(serverIps.split(",")));
        }

        this.plainDomains.clear();
        this.wildcardPatterns.clear();
        String blackList = this.config.httpDnsBlackList;
        if (!TextUtils.isEmpty(blackList)) {
            // start is 0 only when '[' is missing, and end equal to start means "[]" with nothing
            // inside, so either case leaves both lists empty.
            int start = blackList.indexOf("[") + 1;
            int end = blackList.indexOf("]");
            if (start != 0 && end != -1 && end != start) {
                // Black list entries are quoted inside [...]; entries with '*' become patterns.
                String[] hostlist = blackList.substring(start, end).replaceAll("\"", "").split(",");
                if (hostlist != null && hostlist.length > 0) {
                    for (String host : hostlist) {
                        if (host.contains("*")) {
                            // Example: ["a.com","*.b.com"] adds a.com as a plain domain and the
                            // pattern "(.*)\.b\.com$". Both lists are cleared before parsing, so each
                            // call replaces the entries from earlier calls.
                            Pattern pattern = Pattern.compile(host.replace(".", "\\.").replace("*", "(.*)").concat("$"));
                            this.wildcardPatterns.add(pattern);
                        } else if (!TextUtils.isEmpty(host)) {
                            this.plainDomains.add(host);
                        }
                    }
                }
            }
        }

        if (syncRemote) {
            // Runs later on AsyncTaskRunner's worker and reads the encoded keys from this.config
            // at that time.
            Runnable configTask = () -> {
                String secretK = this.config.encodedSecretKey;
                String accountK = this.config.encodedAccountKey;
                // Keys are decoded only while the cached value is empty, so once decoded they are
                // reused by later calls; a failed decrypt leaves "" and the next run tries again.
                if (!TextUtils.isEmpty(secretK) && TextUtils.isEmpty(this.secretKey)) {
                    byte[] b64 = Base64.decode(secretK, Base64.DEFAULT);
                    String decode_secretK = "";
                    try {
                        byte[] secretKByte = KeyStoreCipher.decrypt(b64, "NetworkSDKHttpDnsSecretKey");
                        decode_secretK = new String(secretKByte);
                    } catch (GeneralSecurityException | IllegalArgumentException e) {
                    }
                    this.secretKey = decode_secretK;
                }
                if (!TextUtils.isEmpty(accountK) && TextUtils.isEmpty(this.accountKey)) {
                    byte[] b64 = Base64.decode(accountK, Base64.DEFAULT);
                    String decode_accountK = "";
                    try {
                        byte[] accountKByte = KeyStoreCipher.decrypt(b64, "NetworkSDKHttpDnsAccountKey");
                        decode_accountK = new String(accountKByte);
                    } catch (GeneralSecurityException | IllegalArgumentException e) {
                    }
                    this.accountKey = decode_accountK;
                }

                // With either key missing, the stored versions of all three codes are reset to
                // "-1", so the request below sends dataVersion "-1,-1,-1".
                if (this.secretKey.isEmpty() || this.accountKey.isEmpty()) {
                    config.preferences.putString(HttpDnsConfigSync.versionKey("BC1010"), "-1");
                    config.preferences.putString(HttpDnsConfigSync.versionKey("BC1012"), "-1");
                    config.preferences.putString(HttpDnsConfigSync.versionKey("BC1013"), "-1");
                }
                DnsConfig currentConfig = this.config;
                // The uid persisted by init is published to HttpDnsConfigSync before the request
                // is built.
                HttpDnsConfigSync.uid = currentConfig.preferences.prefs.getString("uid", "");
                ArrayList<String> list = new ArrayList<String>();
                list.add("BC1010");
                list.add("BC1012");
                list.add("BC1013");

                ArrayList<String> value = new ArrayList<String>();
                // Versions are read in the same order as list, defaulting to "-1", so position i
                // of dataVersion matches code i.
                for (String key : list) {
                    String defaultValue = Integer.toString(-1);
                    String versionKey = HttpDnsConfigSync.versionKey(key);
                    String code = currentConfig.preferences.prefs.getString(versionKey, defaultValue);
                    value.add(code);
                }

                JSONObject params = new JSONObject();
                try {
                    StringBuilder codeBuilder = new StringBuilder();
                    for (int i = 0; i < list.size(); i++) {
                        codeBuilder.append(list.get(i));
                        if (i < list.size() - 1) {
                            codeBuilder.append(",");
                        }
                    }
                    // Example: code becomes "BC1010,BC1012,BC1013".
                    params.put("code", codeBuilder.toString());
                    StringBuilder dataVersionBuilder = new StringBuilder();
                    for (int i = 0; i < value.size(); i++) {
                        dataVersionBuilder.append(value.get(i));
                        if (i < value.size() - 1) {
                            dataVersionBuilder.append(",");
                        }
                    }
                    params.put("dataVersion", dataVersionBuilder.toString());
                    // Entries with a null key or value are skipped, and "origin" is put last, so
                    // it overrides any "origin" from the map. An exception stops filling params,
                    // but the request still goes out with what was already added.
                    Map<String, String> map = HttpDnsConfigSync.buildParams(context);
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (entry.getKey() != null && entry.getValue() != null) {
                            params.put(entry.getKey(), entry.getValue());
                        }
                    }
                    params.put("origin", "1");
                } catch (Exception e) {
                    NetUtils2.logThrowable("ServerConfigRequest", e);
                }
                // Formatting and then parsing through "HH:mm" puts now, start and end on the same
                // day, so only the time of day is compared.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm"); // HH for 24 hour, hh for 12 hour format
                String currentTime = format.format(new java.util.Date());
                Date currentTime_ = null;
                Date startTime = null;
                Date endTime = null;
                try {
                    currentTime_ = format.parse(currentTime);
                    startTime = format.parse("02:00");
                    endTime = format.parse("05:00");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Calendar calendarCurrentTime = Calendar.getInstance();
                calendarCurrentTime.setTime(currentTime_);

                Calendar calendarStartTime = Calendar.getInstance();
                calendarStartTime.setTime(startTime);

                Calendar calendarEndTime = Calendar.getInstance();
                calendarEndTime.setTime(endTime);

                // after and before are strict, so at exactly 02:00 or 05:00, or outside the
                // window, the request is sent at once; at 03:15 it takes the delayed path.
                if (calendarCurrentTime.after(calendarStartTime) && calendarCurrentTime.before(calendarEndTime)) {
                    // Between 02:00 and 05:00 the request is spread over up to one hour.
                    Random random = new Random();
                    // The delay is 0 to 3599999 ms.
                    int delay = random.nextInt(3600000);
                    // The Handler is made once on the main looper and kept in HttpDnsConfigSync
                    // for later calls.
                    if (HttpDnsConfigSync.handler == null) {
                        HttpDnsConfigSync.handler = new Handler(context.getMainLooper());
                    }
                    HttpDnsConfigSync.handler.postDelayed((Runnable) new ConfigRequestRunnable(3, currentConfig, params), delay);
                } else {
                    HttpDnsConfigSync.requestServerConfig(currentConfig, params);
                }
            };
            // The task is queued under the name "NetworkSDKConfig", and applyConfig returns
            // without waiting for it.
            AsyncTaskRunner.TaskRequest request = new AsyncTaskRunner.TaskRequest();
            request.name = "NetworkSDKConfig";
            request.runnable = configTask;
            AsyncTaskRunner.execute(request);
        }
    }

    /**
     * Requires config to be non-null. Loads the stored settings and ends with
     * applyConfig(syncRemote true), so each call also queues a remote config request.
     */
    public final void init(final Context context) {
        // The preferences holder is attached only once; the registry is created lazily under its
        // class lock, and one holder per file name is cached and shared.
        if (this.config.preferences == null) {
            PreferencesRegistry registry;
            synchronized (PreferencesRegistry.class) {
                if (PreferencesRegistry.instance == null) {
                    registry = new PreferencesRegistry();
                    registry.prefsCache = new HashMap();
                    PreferencesRegistry.instance = registry;
                }
                registry = PreferencesRegistry.instance;
            }
            String name = "httpDNSConfig";
            if (TextUtils.isEmpty("httpDNSConfig")) {
                Context appContext = NetworkSdkContext.appContext;
                if (appContext != null) {
                    name = appContext.getPackageName();
                }
            }

            PreferencesRegistry.PreferencesHolder holder;
            HashMap<String, PreferencesRegistry.PreferencesHolder> prefsCache = registry.prefsCache;
            // A holder is created only when none is cached and the app context is set; if
            // getSharedPreferences returns null, init throws.
            if (prefsCache.get(name) == null) {
                Context appContext = NetworkSdkContext.appContext;
                if (appContext != null) {
                    SharedPreferences pref = appContext.getSharedPreferences(name, 4);
                    holder = new PreferencesRegistry.PreferencesHolder();
                    if (pref == null) {
                        throw new RuntimeException("networkSDK preference cannot create without SharedPreferences");
                    }

                    holder.prefs = pref;
                    prefsCache.put(name, holder);
                } else {
                    holder = prefsCache.get(name);
                }
            } else {
                holder = prefsCache.get(name);
            }

            this.config.preferences = holder;
        }

        // A uid stored by an earlier run is reused; otherwise one is made and saved so that later
        // runs keep it.
        String storedUid = this.config.preferences.prefs.getString("uid", "");
        this.uid = storedUid;
        if (TextUtils.isEmpty(storedUid)) {
            StringBuffer seed = new StringBuffer("");
            seed.append(UUID.randomUUID());
            seed.append(System.nanoTime());
            seed.append(urlEncode(context.getPackageName()));
            seed.append(urlEncode(NetworkSdkContext.getDeviceId()));
            seed.append(urlEncode(NetworkSdkContext.getSerialNumber()));
            seed.append(urlEncode(NetworkSdkContext.getMacAddress(context)));
            // nameUUIDFromBytes hashes the seed into a name-based UUID, and the random UUID and
            // nanoTime make each seed differ even on one device. Null identifiers add nothing
            // because urlEncode turns null into "".
            UUID uidUuid = UUID.nameUUIDFromBytes(seed.toString().getBytes());
            String newUid = uidUuid.toString();
            this.uid = newUid;
            this.config.preferences.putString("uid", newUid);
        }

        // The saved back-domain string goes to BackDomainManager, or "" when none is stored.
        BackDomainManager.getInstance().apply(this.config.preferences.prefs.getString("key_back_domain_string", ""));
        IpDirectStrategyManager strategyManager = IpDirectStrategyManager.getInstance();
        String strategyString = this.config.preferences.prefs.getString("key_ip_direct_string", "");
        if (!strategyString.isEmpty()) {
            NetUtils2.logInfo("IpDirectStrategyManager", "parseIpDirectStrategy = ".concat(strategyString));

            try {
                JSONArray strategies = new JSONArray(strategyString);
                for (int index = 0; index < strategies.length(); index++) {
                    ArrayList<String> ipList = new ArrayList<>();
                    JSONObject strategy = strategies.getJSONObject(index);
                    String domain = strategy.getString("domain");
                    String ips = strategy.getString("ips");
                    if (!TextUtils.isEmpty(ips)) {
                        String[] ipArray = ips.split(Pattern.quote(","));
                        for (String ip : ipArray) {
                            if (!ip.isEmpty() && !ipList.contains(ip)) {
                                ipList.add(ip);
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(domain) && !ipList.isEmpty()) {
                        strategyManager.ipDirectMap.put(domain, ipList);
                    }
                }
            } catch (JSONException e) {
                // A malformed string or an object missing a key ends parsing, and entries added
                // before it stay in the map.
                e.printStackTrace();
            }
        }

        // Each stored setting is copied into config, taking its default when absent; this must
        // come before applyConfig below, which reads these fields.
        DnsConfig config;
        config = this.config;
        config.encodedAccountKey = config.preferences.prefs.getString("key_http_dns_account", "");
        config = this.config;
        config.provider = config.preferences.prefs.getInt("key_http_dns_provider", 1);
        config = this.config;
        config.firstEnable = config.preferences.prefs.getInt("key_http_dns_enable", 0);
        config = this.config;
        config.httpsRequestEnabled = config.preferences.prefs.getBoolean("key_https_request_enable", false);
        config = this.config;
        config.encodedSecretKey = config.preferences.prefs.getString("key_http_dns_secret", "");
        config = this.config;
        config.httpServerIps = config.preferences.prefs.getString("key_http_dns_server_list", "");
        config = this.config;
        config.httpsServerIps = config.preferences.prefs.getString("key_https_dns_server_list", "");
        config = this.config;
        config.alternateDomainEnabled = config.preferences.prefs.getBoolean("key_alternate_domain_enable", false);
        config = this.config;
        config.cacheTime = config.preferences.prefs.getInt("key_dns_cache_time", 0);
        config = this.config;
        config.httpDnsBlackList = config.preferences.prefs.getString("key_http_dns_black_list", "");
        config = this.config;
        config.ipDirectGuaranteedEnabled = config.preferences.prefs.getBoolean("key_ip_direct_guaranteed_enable", false);
        config = this.config;
        config.ipDirectFirstEnabled = config.preferences.prefs.getBoolean("key_ip_direct_first_enable", false);
        config = this.config;
        config.ipRetryThreshold = config.preferences.prefs.getInt("key_ip_retry_threshold", 0);
        config = this.config;
        config.hijackIpList = config.preferences.prefs.getString("key_hijack_ip_list", "");
        config = this.config;
        config.quickAppIpList = config.preferences.prefs.getString("key_quick_app_ip_list", "");
        config = this.config;
        config.quickAppDomainList = config.preferences.prefs.getString("key_quick_app_domain_list", "");
        config = this.config;
        config.quickAppInterceptEnabled = config.preferences.prefs.getBoolean("key_quick_app_intercept_enable", false);
        config = this.config;
        config.httpHeaderDomainWhiteList = config.preferences.prefs.getString("key_http_header_domain_white_list", "");
        config = this.config;
        config.pingCheckTime = config.preferences.prefs.getInt("key_check_ping_status_time", 0);
        config = this.config;
        config.connectMultiplexEnabled = config.preferences.prefs.getBoolean("key_connect_multiplex_model_enable", false);
        config = this.config;
        config.optimalRoutingEnabled = config.preferences.prefs.getBoolean("optimal_routing_model_enable", false);
        config = this.config;
        config.confidenceNumber = config.preferences.prefs.getInt("confidence_number", 0);
        // DnsServerList and HttpDnsOptions receive the filled config before applyConfig starts the
        // remote request.
        DnsServerList.getInstance().applyConfig(this.config);
        HttpDnsOptions.getInstance().applyConfig(this.config);
        this.applyConfig(this.config, true, context);
    }

    /**
     * Returns "" for null; otherwise form-encodes String.valueOf(value) as UTF-8, e.g. "a b/c"
     * gives "a+b%2Fc". On an encoding error the text is returned unencoded.
     */
    public static String urlEncode(Object value) {
        if (value == null) {
            return "";
        } else {
            String text = String.valueOf(value);

            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return text;
            }
        }
    }

    /**
     * Decoded account key, "" until the background task in applyConfig decrypts
     * config.encodedAccountKey.
     */
    public String accountKey;
    /**
     * Decoded secret key, "" until the background task in applyConfig decrypts
     * config.encodedSecretKey.
     */
    public String secretKey;
    /**
     * Set by init from preferences or newly generated.
     */
    public String uid;
    public boolean httpsRequestEnabled;
    public boolean alternateDomainEnabled;
    /**
     * Copied from config.firstEnable by applyConfig.
     */
    public int httpDnsEnabled;
    /**
     * Copied from config.ipRetryThreshold by applyConfig.
     */
    public int ipRetryThreshold;
}
