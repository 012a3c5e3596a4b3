/*
 * A listener for one host request that logs, when logging is enabled, each chain step's name with
 * the code and message it produced.
 */
package callbacks;

import chain.Callback;
import chain.Listener;
import interceptor.AbstractInterceptor;
import logging.DnsLog;
import result.DnsResult;

/** Hears the steps' results of one host request and logs them. */
public final class WrapperCallback implements Listener {
    public final HostRequest request;

    public WrapperCallback(HostRequest request) {
        this.request = request;
    }

    @Override
    public void onResult(Callback<DnsResult> callback, DnsResult result) {
        if (DnsLog.enabled) {
            // The cast requires every callback passed here to be an AbstractInterceptor; any other
            // Callback implementation throws ClassCastException.
            DnsLog.debug("Dispatcher", "host=" + request.getHost() + ", step "
                    + ((AbstractInterceptor<DnsResult>) callback).getName() + ": code=" + result.code
                    + ", " + result.message);
        }
    }
}
