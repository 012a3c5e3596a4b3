package httpdns;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One resolved host: its IPs, when they were resolved (time, in seconds) and for how long they
 * hold (ttl, in seconds; 0 means the config's cacheTime). id is the row in the dns_host table,
 * -1 until saved. source tells who resolved it: 2 local DNS, 4 HTTP DNS.
 */
public final class DnsRecord {
    public long id = -1L;
    public String host;
    public String[] ips = new String[0];
    public int type;
    public int ttl;
    public long time;
    public int mode;
    public String cacheKey;
    public boolean fromDb;
    public int source;
    public int sourceMask;

    public boolean isEmpty() {
        return ips == null || ips.length == 0;
    }

    public static DnsRecord create(int type, String host, String[] ips) {
        DnsRecord record = new DnsRecord();
        record.type = type;
        record.host = host;
        record.ips = ips;
        record.time = System.currentTimeMillis() / 1000L;
        return record;
    }

    /** Reads a host answer of the HTTP DNS server: {"host": h, "ips": [..], "ttl": n}. */
    public static DnsRecord from(Object data) {
        if (!(data instanceof JSONObject)) {
            return create(0, null, new String[0]);
        }
        JSONObject json = (JSONObject) data;
        JSONArray array = json.optJSONArray("ips");
        String[] ips = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < ips.length; i++) {
            ips[i] = array.optString(i);
        }
        DnsRecord record = create(0, json.optString("host", null), ips);
        record.ttl = json.optInt("ttl", 0);
        return record;
    }
}
