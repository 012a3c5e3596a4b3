package resolver;

import httpdns.DnsRecord;
import result.DnsResult;
import target.HostTarget;

/** Makes the record of a step's answer (an IP, or the HTTP DNS server's body). */
public interface Resolver {
    DnsRecord resolve(DnsResult result, HostTarget target, String answer);
}
