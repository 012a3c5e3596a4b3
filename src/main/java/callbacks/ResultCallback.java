/*
 * Routes the result code of a config fetch: 200 calls StoreCallback.onSuccess; any other code is
 * logged as a warning when logging is enabled, then calls onFailure.
 */
package callbacks;

import logging.DnsLog;

public final class ResultCallback {
    public final StoreCallback storeCallback;

    public ResultCallback(StoreCallback storeCallback) {
        this.storeCallback = storeCallback;
    }

    public void onResult(int code, String message) {
        if (code == 200) {
            storeCallback.onSuccess();
        } else {
            if (DnsLog.enabled) {
                DnsLog.warn("ConfigUpdater", "update config failed! code=" + code + ", " + message);
            }
            storeCallback.onFailure();
        }
    }
}
