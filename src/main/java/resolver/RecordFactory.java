package resolver;

import config.ResolverConfig;

import httpdns.DnsRecord;

import response.DnsResponse;

/**
 * Makes a record from an HttpDNS answer (the httpdns area owns it).
 */
public interface RecordFactory {
    DnsRecord create(ResolverConfig config, DnsResponse response, String key);
}
