/*
 * Process-wide registry mapping preference file names to cached holders, created lazily by
 * HttpDnsManager.init.
 */
package app.httpdns;

import java.util.HashMap;

import app.sysinfo.PrefsWriter;

public final class PreferencesRegistry {
    public static PreferencesRegistry instance;
    public HashMap<String, PreferencesHolder> prefsCache;

    public static final class PreferencesHolder extends PrefsWriter {

    }
}
