/*
 * Wraps an already-known IP string into a DNS record for the target's host as its only address,
 * without reading the passed result.
 */
package app.dns2;

import target.HostTarget;
import result.DnsResult;
import resolver.Resolver;
import httpdns.DnsRecord;

public final class DirectIpResolver implements Resolver {
    @Override // Resolver
    public DnsRecord resolve(DnsResult dnsResult, HostTarget hostTarget, String str) {
        return DnsRecord.create(0, hostTarget.getHost(), new String[]{str});
    }
}
