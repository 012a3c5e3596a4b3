/*
 * Process-wide holder of the header and routing options from the BC1013 config section.
 * getInstance lazily creates the single instance with double-checked locking. applyConfig copies
 * the scalar settings from a DnsConfig and rebuilds the domain white list.
 */
package app.dnsconfig;

import android.text.TextUtils;

import app.httpdns.DnsConfig;

import java.util.concurrent.CopyOnWriteArrayList;

public final class HttpDnsOptions {
    public static volatile HttpDnsOptions instance;
    /**
     * Copy-on-write, so readers can iterate over the list while applyConfig rebuilds it.
     */
    public final CopyOnWriteArrayList<String> domainWhiteList = new CopyOnWriteArrayList<String>();
    public int pingCheckTime = 0;
    public int confidenceNumber;

    public Boolean multiplexEnabled;
    /**
     * A chained assignment: both flags start as false, not null.
     */
    public Boolean routingEnabled = multiplexEnabled = false;

    public static HttpDnsOptions getInstance() {
        if (instance == null) {
            synchronized (HttpDnsOptions.class) {
                if (instance == null) {
                    instance = new HttpDnsOptions();
                }
            }
        }
        return instance;
    }

    /**
     * A null config leaves every option unchanged.
     */
    public final void applyConfig(DnsConfig config) {
        if (config == null) {
            return;
        }
        this.pingCheckTime = config.pingCheckTime;
        this.multiplexEnabled = config.connectMultiplexEnabled;
        this.routingEnabled = config.optimalRoutingEnabled;
        this.confidenceNumber = config.confidenceNumber;
        // The list is cleared before the empty check, so an empty white list in the config removes
        // all previous domains.
        this.domainWhiteList.clear();
        if (!TextUtils.isEmpty(config.httpHeaderDomainWhiteList)) {
            // Entries are separated by semicolons here; for example, "a.com;;b.com;a.com" yields
            // [a.com, b.com].
            for (String domain : config.httpHeaderDomainWhiteList.split(";")) {
                if (!domain.isEmpty() && !this.domainWhiteList.contains(domain)) {
                    this.domainWhiteList.add(domain);
                }
            }
        }
    }
}
