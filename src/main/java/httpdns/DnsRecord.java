package httpdns;

/**
 * An HttpDNS record (smallest compiling form with the member NetUtils2 uses; the httpdns area
 * owns the full class).
 */
public class DnsRecord {
    public static DnsRecord from(Object data) {
        return data instanceof DnsRecord ? (DnsRecord) data : null;
    }
}
