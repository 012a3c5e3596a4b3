/*
 * Told of each result a chain step produces, along with that step.
 */
package chain;

import result.DnsResult;

public interface Listener {
    void onResult(Callback<DnsResult> callback, DnsResult result);
}
