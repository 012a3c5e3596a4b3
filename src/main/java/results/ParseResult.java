/*
 * Holds the DnsRecord one resolution answers with; ParseTask may pass null.
 */
package results;

import httpdns.DnsRecord;

public final class ParseResult {
    public final DnsRecord record;

    public ParseResult(DnsRecord record) {
        this.record = record;
    }
}
