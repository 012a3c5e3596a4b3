package app.tasks;

import org.json.JSONObject;

import app.dnsconfig.HttpDnsConfigSync;
import app.httpdns.DnsConfig;

/**
 * A delayed config request (kind 3): sends the prepared parameters when it runs.
 */
public final class ConfigRequestRunnable implements Runnable {
    public final int kind;
    public final DnsConfig config;
    public final JSONObject params;

    public ConfigRequestRunnable(int kind, DnsConfig config, JSONObject params) {
        this.kind = kind;
        this.config = config;
        this.params = params;
    }

    @Override
    public void run() {
        HttpDnsConfigSync.requestServerConfig(config, params);
    }
}
