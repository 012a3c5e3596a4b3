/*
 * Stand-in for the push SDK's util.PushPreferences: the SDK's own preferences file in the app
 * (client token, tags, alias, the id of the shown notification). pushsdk.PushSdkClient.getInstance
 * gives it the context.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushPreferences {
    private static final PushPreferences INSTANCE = new PushPreferences();
    private SharedPreferences prefs;

    private PushPreferences() {
    }

    public static PushPreferences getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("push_sdk", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
