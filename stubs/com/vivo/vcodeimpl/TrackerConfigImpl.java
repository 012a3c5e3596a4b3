package com.vivo.vcodeimpl;

import android.content.Context;

/**
 * Stand-in for the analytics (vcode) SDK: the tracker's configuration, holding the application context the SDK was initialised with
 * (TrackerConfig.init sets it).
 */
public final class TrackerConfigImpl {
    private static final TrackerConfigImpl INSTANCE = new TrackerConfigImpl();
    private volatile Context context;

    public static TrackerConfigImpl getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
