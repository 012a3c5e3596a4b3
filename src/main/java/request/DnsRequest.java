/*
 * Bundles the host target, config and listener, fixed at construction, with a TLS socket factory
 * and hostname verifier that stay null unless set.
 */
package request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import app.dns.DnsConfig;
import chain.Listener;
import target.HostTarget;

/** The request a resolve chain works on. */
public final class DnsRequest {
    public final HostTarget target;
    public final DnsConfig config;
    public final Listener listener;
    public SSLSocketFactory sslSocketFactory;
    public HostnameVerifier hostnameVerifier;

    public DnsRequest(HostTarget target, DnsConfig config, Listener listener) {
        this.target = target;
        this.config = config;
        this.listener = listener;
    }
}
