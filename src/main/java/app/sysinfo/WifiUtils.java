/*
 * Reads the SSID of the connected Wi-Fi network, returning a fixed fallback name when the
 * permission, the Wi-Fi service or the connection info is unavailable.
 */
package app.sysinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public final class WifiUtils {
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager;
        WifiInfo connectionInfo;
        // checkPermission returns 0 (PERMISSION_GRANTED) only when the app holds the permission;
        // any other result gives the fallback.
        if (context.getPackageManager().checkPermission("android.permission.ACCESS_WIFI_STATE", context.getPackageName()) != 0 || (wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE)) == null) {
            return "unknown-wifi";
        }
        // A failed lookup is retried once before giving up.
        try {
            connectionInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            try {
                connectionInfo = wifiManager.getConnectionInfo();
            } catch (Exception unused) {
                return "unknown-wifi";
            }
        }
        if (connectionInfo == null) {
            return "unknown-wifi";
        }
        String trim = connectionInfo.getSSID().trim();
        // An empty or blank SSID gives an empty string, which is distinct from the fallback name.
        if (TextUtils.isEmpty(trim)) {
            return "";
        }
        // Strip the surrounding quotes the system adds to UTF-8 SSIDs.
        int indexOf = trim.indexOf('\"');
        int lastIndexOf = trim.lastIndexOf('\"');
        // Example: "Home" in quotes becomes Home. An unquoted name, or a bare pair of quotes
        // (length 2), is returned unchanged.
        if (indexOf != 0 || lastIndexOf != trim.length() - 1 || trim.length() < 3) {
            return trim;
        }
        return trim.substring(1, trim.length() - 1);
    }
}
