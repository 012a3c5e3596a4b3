/*
 * Turns a config, a server response and a key into a DnsRecord.
 */
package resolver;

import config.ResolverConfig;
import httpdns.DnsRecord;
import response.DnsResponse;

public interface RecordFactory {
    DnsRecord create(ResolverConfig config, DnsResponse response, String key);
}
