package sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;

import java.util.Locale;

import net.zendezo.NetUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network SDK's shared context and helpers: the application context the SDK runs in, its
 * handler, package values for request headers, JSON reads that do not throw, and the device values
 * sent with the config request. (Network members only; the dp helpers of this class belong to the
 * UI library.)
 */
public final class NetworkSdkContext {
    public static Context appContext;
    public static Handler handler;
    public static String model;
    public static String packageName;
    public static String packageVersion;

    /** The int under key, or -1 when the object or key is missing or not a number. */
    public static int optInt(JSONObject json, String key) {
        try {
            if (json != null && !json.isNull(key)) {
                return json.getInt(key);
            }
        } catch (JSONException e) {
        }
        return -1;
    }

    /** The string under key, or null when the object or key is missing. */
    public static String optString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /** The "data" array, or null when it is missing or not an array. */
    public static JSONArray getDataArray(JSONObject json) {
        return json == null ? null : json.optJSONArray("data");
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getVivoVersion() {
        return Build.DISPLAY;
    }

    public static String getMarketName() {
        return Build.MODEL;
    }

    /** The app's version code, or 0 when the package can't be read. */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Device ids are not readable by an app; an empty value stands for them. */
    public static String getDeviceId() {
        return "";
    }

    public static String getSerialNumber() {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static void logFormat(String format, Object... args) {
        NetUtils2.logDebug("Retry", String.format(Locale.US, format, args));
    }
}
