/*
 * Stand-in for the push SDK's client.LocalAppStore: what the SDK keeps about the app, in the SDK's
 * preferences (remote app id, tags as a JSON object under APP_TAGS, alias under APP_ALIAS).
 */
package client;

import util.PushPreferences;

public class LocalAppStore {
    public final PushPreferences prefs = PushPreferences.getInstance();

    // The id the push service knows the app by; PushSdkClient.initialize stores it.
    public String getRemoteAppId() {
        return prefs.getString("APP_REMOTE_ID", null);
    }

    public void clearTags() {
        prefs.remove("APP_TAGS");
    }
}
