/*
 * Writes single values to SharedPreferences, each through its own editor committed synchronously;
 * prefs must be set before any call.
 */
package app.sysinfo;

import android.content.SharedPreferences;

public class PrefsWriter {
    public SharedPreferences prefs;

    public final void putBoolean(String s, boolean b) {
        android.content.SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean(s, b);
        editor.commit();
    }
    /**
     * Here the value comes before the key, unlike the other two setters.
     */
    public final void putInt(int i, String s) {
        android.content.SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(s, i);
        editor.commit();
    }
    public final void putString(String s, String s2) {
        android.content.SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(s, s2);
        editor.commit();
    }
}
