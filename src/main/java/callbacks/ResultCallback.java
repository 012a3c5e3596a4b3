package callbacks;

import logging.Logger2;

public final class ResultCallback {
    public final StoreCallback storeCallback;

    public ResultCallback(StoreCallback storeCallback) {
        this.storeCallback = storeCallback;
    }

    public void onResult(int code, String message) {
        if (code == 200) {
            storeCallback.onSuccess();
        } else {
            if (Logger2.enabled) {
                Logger2.warn("ConfigUpdater", "update config failed! code=" + code + ", " + message);
            }
            storeCallback.onFailure();
        }
    }
}
