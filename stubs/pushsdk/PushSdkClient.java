/*
 * Stand-in for the push SDK's pushsdk.PushSdkClient: the app's entry to push. turnOnPush and
 * turnOffPush open a request and send it to the push service (stand-in: PushService); the service's
 * answer comes back to the app's receiver, whose task completes the request and tells the listener.
 */
package pushsdk;

import android.content.Context;

import core.PushClientManager;
import g2.n_2;
import r0.a_2;
import util.LogUtil;
import util.PushPreferences;

public final class PushSdkClient {
    private static PushSdkClient instance;
    private final Context context;
    private PushInitConfig config;

    private PushSdkClient(Context context) {
        this.context = context;
    }

    public static synchronized PushSdkClient getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushSdkClient(app);
            PushPreferences.getInstance().init(app);
        }
        return instance;
    }

    public void initialize(PushInitConfig config) {
        this.config = config;
        n_2.a = context;
        PushPreferences.getInstance().putString("APP_REMOTE_ID", context.getPackageName());
        if (config.verbose) {
            LogUtil.debug("PushSdkClient", "initialized, enabled " + config.enabled);
        }
    }

    // Push works only once initialized with enabled set.
    public boolean isSupported() {
        return config != null && config.enabled;
    }

    public void turnOnPush(a_2 listener) {
        PushService.bind(context, PushClientManager.getInstance().newRequest(listener));
    }

    public void turnOffPush() {
        PushService.unbind(context, PushClientManager.getInstance().newRequest(null));
    }
}
