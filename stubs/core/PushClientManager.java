/*
 * Stand-in for the push SDK's core.PushClientManager: keeps the app's open requests to the push
 * service with their listeners, the client token and alias, and sends commands to the service
 * (stand-in: pushsdk.PushService).
 */
package core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import pushsdk.PushService;
import r0.a_2;
import util.LogUtil;
import util.PushPreferences;

public final class PushClientManager {
    private static final PushClientManager INSTANCE = new PushClientManager();
    private final Map<String, a_2> requests = new HashMap<String, a_2>();
    public String alias;

    private PushClientManager() {
    }

    public static PushClientManager getInstance() {
        return INSTANCE;
    }

    // Opens a request; its listener (may be null) hears the result code once the service answers.
    public synchronized String newRequest(a_2 listener) {
        String requestId = UUID.randomUUID().toString();
        requests.put(requestId, listener);
        return requestId;
    }

    public void handleRequestResult(int resultCode, String requestId) {
        completeRequest(requestId, resultCode);
    }

    // A bind result: a successful one (0, or 1002 already bound) carries the client token.
    public void handleRequestResult(int resultCode, String requestId, String clientToken) {
        if ((resultCode == 0 || resultCode == 1002) && !TextUtils.isEmpty(clientToken)) {
            PushPreferences.getInstance().putString("APP_TOKEN", clientToken);
        }
        completeRequest(requestId, resultCode);
    }

    public void completeRequest(String requestId, int resultCode) {
        a_2 listener;
        synchronized (this) {
            listener = requests.remove(requestId);
        }
        LogUtil.debug("PushClientManager", "request " + requestId + " done, code " + resultCode);
        if (listener != null) {
            listener.a(resultCode);
        }
    }

    public void sendCommand(PushCommand command) {
        PushService.receive(command);
    }
}
