/*
 * Fetches and applies the SDK's remote network configuration. buildParams gathers URL-encoded
 * device and app fields. requestServerConfig posts a JSON body asynchronously, and
 * ServerConfigCallback hands the response's data object to applyConfig. applyConfig splits that
 * object into three sections: BC1010 for HTTP DNS, BC1012 for quick-app interception, and BC1013
 * for header and routing options. Each apply method copies fields into the DnsConfig, pushes them
 * to the matching singleton and writes them, plus the section's dataVersion, to
 * config.preferences. All of these methods lock the same class monitor, so they never interleave.
 */
package app.dnsconfig;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import app.httpdns.DnsConfig;
import app.httpdns.HttpDnsManager;

import app.sysinfo.KeyStoreCipher;

import app.thread.ThreadPoster;

import app.runtime.SdkRuntime;

import app.connection.ConnectionPool;

import app.task.ToggleTask;

import sdk.NetworkSdkContext;

import app.backdomain.BackDomainManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.zendezo.NetUtils2;

public final class HttpDnsConfigSync {
  /**
   * Sent as the uid parameter; it is an empty string unless other code assigns it.
   */
  public static String uid = "";
  public static Handler handler;

  /**
   * Null becomes an empty string. Anything else goes through String.valueOf and is UTF-8
   * form-encoded, so a space becomes + and & becomes %26. If encoding throws, the raw string is
   * returned.
   */
  public static String urlEncode(Object input) {
    if (input == null) {
      return "";
    }
    String str = String.valueOf(input);
    try {
      str = URLEncoder.encode(str, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return str;
  }

  /**
   * With a null context, only the device fields are filled in. With a context, the package name
   * and version code are added, and strCountryCode is written again, replacing the value put
   * earlier.
   */
  public static HashMap<String, String> buildParams(Context context) {
    HashMap<String, String> params = new HashMap<>();
    params.put("nAndroidSdkInt", urlEncode(Build.VERSION.SDK_INT));
    params.put("strCountryCode", urlEncode(NetworkSdkContext.getCountryCode()));
    params.put("strVivoVersion", urlEncode(NetworkSdkContext.getVivoVersion()));
    String brand;
    // NetworkSdkContext.model caches the resolved model. The fallback below always leaves it
    // non-empty, so the system properties are read only on the first call.
    if (!TextUtils.isEmpty(NetworkSdkContext.model)) {
      brand = NetworkSdkContext.model;
    } else {
      // Falls back from the vendor model property to the generic one, then to Build.MODEL.
      if (TextUtils.isEmpty(NetworkSdkContext.model = NetUtils2.getSystemProperty("ro.vivo.product.net.model", ""))
        && TextUtils.isEmpty(NetworkSdkContext.model = NetUtils2.getSystemProperty("ro.product.model", ""))) {
        NetworkSdkContext.model = Build.MODEL;
      }
      // Build.MODEL itself may be empty; the value unknown keeps the parameter from being blank.
      if (TextUtils.isEmpty(NetworkSdkContext.model)) {
        NetworkSdkContext.model = "unknown";
      }
      brand = NetworkSdkContext.model;
    }
    params.put("strVivoModel", urlEncode(brand));
    params.put("strMarketName", urlEncode(NetworkSdkContext.getMarketName()));
    params.put("nNetworkSdkVersion", urlEncode("40336"));
    params.put("uid", urlEncode(uid));
    if (context != null) {
      int appVersionCode = NetworkSdkContext.getAppVersionCode(context);
      params.put("strAppPackage", urlEncode(context.getPackageName()));
      params.put("nAppVersion", urlEncode(appVersionCode));
      params.put("strCountryCode", urlEncode(NetworkSdkContext.getCountryCode()));
    }
    return params;
  }

  /**
   * For example, versionKey("BC1010") gives "BC1010_version", the preference key that stores that
   * section's dataVersion.
   */
  public static String versionKey(String id) {
    return id + "_version";
  }

  /**
   * All three section lookups come first. If any section is missing, getJSONObject throws and none
   * of the apply methods run.
   */
  public static void applyConfig(DnsConfig config, JSONObject jsonObject) {
    synchronized (HttpDnsConfigSync.class) {
      try {
        JSONObject httpDnsData = jsonObject.getJSONObject("BC1010");
        JSONObject appData = jsonObject.getJSONObject("BC1012");
        JSONObject headerData = jsonObject.getJSONObject("BC1013");
        applyHttpDnsConfig(config, httpDnsData);
        applyQuickAppConfig(config, appData);
        applyHeaderConfig(config, headerData);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }


  /**
   * A section is used only when retcode is 0 and both dataVersion and the data array are present.
   * An empty array stores the new version and changes nothing else; a non-empty array contributes
   * only its first element.
   */
  public static synchronized void applyHttpDnsConfig(DnsConfig config, JSONObject jsonObject) {
    try {
      if (NetworkSdkContext.optInt(jsonObject, "retcode") == 0) {
        JSONArray dataArray = NetworkSdkContext.getDataArray(jsonObject);
        String dataVersion = NetworkSdkContext.optString(jsonObject, "dataVersion");
        if (!(dataVersion == null || dataArray == null)) {
          if (dataArray.length() > 0) {
            JSONObject dataObject = dataArray.getJSONObject(0);
            // The getInt and getString calls throw for a missing required key. The catch below
            // then ends the method: fields already set on config and HttpDnsManager stay set, but
            // nothing is persisted and no version is stored.
            config.provider = dataObject.getInt("provider");
            String accountKey = dataObject.optString("accountId");
            String secretKey = dataObject.optString("secret");
            // The plain keys are kept only in HttpDnsManager's memory. Only the
            // KeyStoreCipher-encrypted, Base64 copies are placed on config and written to
            // preferences.
            HttpDnsManager.getInstance().accountKey = accountKey;
            HttpDnsManager.getInstance().secretKey = secretKey;
            String encodedAccountKey;
            try {
              encodedAccountKey = Base64.encodeToString(KeyStoreCipher.encrypt(accountKey.getBytes(), "NetworkSDKHttpDnsAccountKey"), 0);
            } catch (GeneralSecurityException e) {
              // If encryption fails, an empty string is persisted, while the in-memory key set
              // above stays in place.
              encodedAccountKey = "";
            }
            String encodedSecretKey;
            try {
              encodedSecretKey = Base64.encodeToString(KeyStoreCipher.encrypt(secretKey.getBytes(), "NetworkSDKHttpDnsSecretKey"), 0);
            } catch (GeneralSecurityException e) {
              encodedSecretKey = "";
            }
            config.encodedAccountKey = encodedAccountKey;
            config.encodedSecretKey = encodedSecretKey;
            config.firstEnable = dataObject.getInt("firstEnable");
            // A scheme value of 2 enables HTTPS requests; any other value disables them.
            config.httpsRequestEnabled = dataObject.getInt("scheme") == 2;
            config.alternateDomainEnabled = dataObject.getInt("alternateDomainEnable") == 1;
            config.httpServerIps = dataObject.getString("httpServerIps");
            config.httpsServerIps = dataObject.getString("httpsServerIps");
            config.cacheTime = dataObject.getInt("cacheTime");
            config.httpDnsBlackList = dataObject.getString("httpDnsBlackList");
            config.backDomains = dataObject.getJSONArray("backDomains").toString();
            // Optional keys fall back to false, an empty string or 0 when they are absent.
            config.ipDirectGuaranteedEnabled = dataObject.has("ipDirectGuaranteedEnable") ? dataObject.getInt("ipDirectGuaranteedEnable") == 1 : false;
            config.ipDirectFirstEnabled = dataObject.has("ipDirectFirstEnable") ? dataObject.getInt("ipDirectFirstEnable") == 1 : false;
            config.ipDirectStrategy = dataObject.has("ipDirectStrategy") ? dataObject.getJSONArray("ipDirectStrategy").toString() : "";
            config.ipRetryThreshold = dataObject.has("ipRetryThreshold") ? dataObject.getInt("ipRetryThreshold") : 0;
            config.hijackIpList = dataObject.has("hijackIpList") ? dataObject.getString("hijackIpList") : "";
            // BackDomainManager and HttpDnsManager receive the new values before any of them are
            // persisted.
            BackDomainManager.getInstance().apply(config.backDomains);
            HttpDnsManager.getInstance().applyConfig(config, false, null);
            // putInt takes the value first and the key second, the reverse of putString and
            // putBoolean.
            config.preferences.putInt(config.provider, "key_http_dns_provider");
            config.preferences.putString("key_http_dns_account", config.encodedAccountKey);
            config.preferences.putString("key_http_dns_secret", config.encodedSecretKey);
            config.preferences.putInt(config.firstEnable, "key_http_dns_enable");
            config.preferences.putBoolean("key_https_request_enable", config.httpsRequestEnabled);
            config.preferences.putBoolean("key_alternate_domain_enable", config.alternateDomainEnabled);
            config.preferences.putString("key_http_dns_server_list", config.httpServerIps);
            config.preferences.putString("key_https_dns_server_list", config.httpsServerIps);
            config.preferences.putInt(config.cacheTime, "key_dns_cache_time");
            config.preferences.putInt(config.firstEnable, "key_http_dns_enable");
            config.preferences.putString("key_http_dns_black_list", config.httpDnsBlackList);
            config.preferences.putString("key_back_domain_string", config.backDomains);
            config.preferences.putBoolean("key_ip_direct_guaranteed_enable", config.ipDirectGuaranteedEnabled);
            config.preferences.putBoolean("key_ip_direct_first_enable", config.ipDirectFirstEnabled);
            config.preferences.putString("key_ip_direct_string", config.ipDirectStrategy);
            config.preferences.putInt(config.ipRetryThreshold, "key_ip_retry_threshold");
            config.preferences.putString("key_hijack_ip_list", config.hijackIpList);
          }
          config.preferences.putString(versionKey("BC1010"), dataVersion);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Same gating as applyHttpDnsConfig. Here an empty data array resets both quick-app lists to
   * empty and interception to off, in DnsServerList and in preferences, rather than leaving the
   * previous values.
   */
  public static synchronized void applyQuickAppConfig(DnsConfig config, JSONObject jsonObject) {
    try {
      if (NetworkSdkContext.optInt(jsonObject, "retcode") == 0) {
        JSONArray dataArray = NetworkSdkContext.getDataArray(jsonObject);
        String dataVersion = NetworkSdkContext.optString(jsonObject, "dataVersion");
        if (dataVersion != null && dataArray != null) {
          if (dataArray.length() > 0) {
            JSONObject dataObject = dataArray.getJSONObject(0);
            config.quickAppIpList = dataObject.getString("quick_app_ip_list");
            config.quickAppDomainList = dataObject.getString("quick_app_domain_list");
            // getBoolean throws unless the value is a boolean or the text true or false, and that
            // skips the rest of this section.
            config.quickAppInterceptEnabled = dataObject.getBoolean("quick_app_intercept_enable");
            DnsServerList.getInstance().applyConfig(config);
            config.preferences.putString("key_quick_app_ip_list", config.quickAppIpList);
            config.preferences.putString("key_quick_app_domain_list", config.quickAppDomainList);
            config.preferences.putBoolean("key_quick_app_intercept_enable", config.quickAppInterceptEnabled);
          } else {
            config.quickAppIpList = "";
            config.quickAppDomainList = "";
            config.quickAppInterceptEnabled = false;
            DnsServerList.getInstance().applyConfig(config);
            config.preferences.putString("key_quick_app_ip_list", "");
            config.preferences.putString("key_quick_app_domain_list", "");
            config.preferences.putBoolean("key_quick_app_intercept_enable", false);
          }
          config.preferences.putString(versionKey("BC1012"), dataVersion);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same gating as the other sections. An empty data array only stores the version, leaving
   * HttpDnsOptions and the stored header settings untouched.
   */
  public static synchronized void applyHeaderConfig(DnsConfig config, JSONObject jsonObject) {
    try {
      if (NetworkSdkContext.optInt(jsonObject, "retcode") == 0) {
        JSONArray dataArray = NetworkSdkContext.getDataArray(jsonObject);
        String dataVersion = NetworkSdkContext.optString(jsonObject, "dataVersion");
        if (dataVersion != null && dataArray != null) {
          if (dataArray.length() > 0) {
            JSONObject dataObject = dataArray.getJSONObject(0);
            // This key is required: if it is missing, the call throws and the whole section is
            // skipped, including the version.
            config.httpHeaderDomainWhiteList = dataObject.getString("key_http_header_domain_white_list");
            config.pingCheckTime = dataObject.has("check_ping_status_time") ? dataObject.getInt("check_ping_status_time") : 0;
            config.connectMultiplexEnabled = dataObject.has("connect_multiplex_model_enable") ? dataObject.getBoolean("connect_multiplex_model_enable") : false;
            // Multiplexing is switched off only when the key is present and false. When the key is
            // absent, the flag becomes false but no ToggleTask is posted.
            if (dataObject.has("connect_multiplex_model_enable") && !config.connectMultiplexEnabled) {
              ConnectionPool connectionPool = ConnectionPool.Holder.instance;
              ThreadPoster.post(SdkRuntime.context, NetworkSdkContext.handler, new ToggleTask(1));
            }
            // Optimal routing follows the same pattern: ToggleTask(0) is posted only for an
            // explicit false.
            if (dataObject.has("optimal_routing_model_enable")) {
              config.optimalRoutingEnabled = dataObject.getBoolean("optimal_routing_model_enable");
              if (!config.optimalRoutingEnabled) {
                ThreadPoster.post(SdkRuntime.context, NetworkSdkContext.handler, new ToggleTask(0));
              }
            } else {
              config.optimalRoutingEnabled = false;
            }
            // optInt gives 0 when confidence_number is missing or not a number.
            config.confidenceNumber = dataObject.optInt("confidence_number", 0);
            // HttpDnsOptions receives the parsed values before they are written to preferences.
            HttpDnsOptions.getInstance().applyConfig(config);
            config.preferences.putString("key_http_header_domain_white_list", config.httpHeaderDomainWhiteList);
            config.preferences.putInt(config.pingCheckTime, "key_check_ping_status_time");
            config.preferences.putBoolean("key_connect_multiplex_model_enable", config.connectMultiplexEnabled);
            config.preferences.putBoolean("optimal_routing_model_enable", config.optimalRoutingEnabled);
            config.preferences.putInt(config.confidenceNumber, "confidence_number");
          }
          config.preferences.putString(versionKey("BC1013"), dataVersion);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * Created by the first requestServerConfig call and reused for later ones.
   */
  public static OkHttpClient client;

  public static void requestServerConfig(DnsConfig config, JSONObject jsonObject) {
    // The networksdk.config.url system property overrides the default endpoint.
    String url = System.getProperty("networksdk.config.url", "https://serverconfig.example/v1/multiget.do");
    // An empty URL or a null body only logs a message; no request is sent.
    if (TextUtils.isEmpty(url) || jsonObject == null) {
      NetUtils2.logInfo("ServerConfigRequest", "sendServerRequest null operation config request url!");
      return;
    }

    if (client == null) {
      client = new OkHttpClient();
    }

    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
    try {
      Request request = new Request.Builder()
        .url(url)
        .post(requestBody)
        .build();
      // enqueue returns immediately. ServerConfigCallback handles the response on an OkHttp thread
      // and passes its data object to applyConfig together with this config.
      client.newCall(request).enqueue(new ServerConfigCallback(config));
    } catch (Exception e) {
      NetUtils2.logDebug("ServerConfigRequest", e.toString());
    }

  }

}
