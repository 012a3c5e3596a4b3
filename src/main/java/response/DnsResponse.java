package response;

/**
 * An HttpDNS answer (smallest compiling form; the httpdns area owns it).
 */
public class DnsResponse {
    public Object data;

    public Object getData() {
        return data;
    }
}
