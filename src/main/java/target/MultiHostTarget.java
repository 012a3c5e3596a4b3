package target;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.dns.DnsConfig;
import storage.DnsStore;
import util.DomainUtils;

/**
 * A host with its backup hosts (config backDomains: {"host": ["backup", ..]}) and the HTTP DNS
 * server addresses to ask (httpServerIps, or httpsServerIps with scheme 2; "ip[:port]" items).
 * hostIndex and ipIndex say which host and server are in use; store is the cache key of the
 * current host.
 */
public class MultiHostTarget extends HostTarget {
    public final List<String> hosts = new ArrayList<>();
    public final String[] serverIps;
    public final DnsStore storeFactory;
    public final int retrySize;
    public int hostIndex;
    public int ipIndex;
    public Object store;
    private String serverIp;

    public MultiHostTarget(String host, DnsConfig config, DnsStore storeFactory) {
        hosts.add(host);
        try {
            JSONArray backups = new JSONObject(config.backDomains).optJSONArray(host);
            for (int i = 0; backups != null && i < backups.length(); i++) {
                hosts.add(backups.optString(i));
            }
        } catch (Exception e) {
            // no backup hosts
        }
        serverIps = DomainUtils.splitDomains(config.scheme == 2 ? config.httpsServerIps : config.httpServerIps);
        retrySize = serverIps.length;
        this.storeFactory = storeFactory;
        refreshServerIp();
        store = storeFactory == null ? getHost() : storeFactory.create(this);
    }

    @Override
    public String getHost() {
        return hosts.get(hostIndex);
    }

    public String getServerIp() {
        return serverIp;
    }

    public void refreshServerIp() {
        serverIp = ipIndex < serverIps.length ? serverIps[ipIndex] : null;
    }
}
