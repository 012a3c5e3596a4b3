/*
 * Carries one chain step's outcome: codes, message, success flag, source and record. These are
 * copied from a Builder tied to the chain and the interceptor that produced it.
 */
package result;

import android.text.TextUtils;

import chain.Callback;
import chain.Chain;
import httpdns.DnsRecord;
import interceptor.AbstractInterceptor;
import request.DnsRequest;
import resolver.Resolver;

/**
 * A chain step's result. Without an explicit record, the builder's resolver makes one from ip.
 */
public final class DnsResult {
    public DnsRecord record;
    public int code;
    public int httpCode;
    public String message;
    public boolean success;
    public int source;
    /**
     * The producing interceptor itself, seen as the Callback it implements.
     */
    public final Callback<DnsResult> callback;
    public final Object chain;

    public DnsResult(Builder builder) {
        this.chain = builder.chain;
        this.callback = builder.interceptor;
        this.code = builder.code;
        this.httpCode = builder.httpCode;
        this.message = builder.message;
        this.success = builder.success;
        this.source = builder.source;
        DnsRecord made = builder.record;
        // An explicit record wins. Otherwise one is resolved only when a resolver and a non-empty
        // ip are both set; if not, record stays null.
        if (made == null && builder.resolver != null && !TextUtils.isEmpty(builder.ip)) {
            // The resolver receives this half-built result, so the fields above are set but record
            // is still null. The chain's request must be a DnsRequest, or the cast throws
            // ClassCastException.
            made = builder.resolver.resolve(this, ((DnsRequest) builder.chain.request).target, builder.ip);
        }
        this.record = made;
    }

    public static final class Builder {
        public final Chain chain;
        public final AbstractInterceptor<DnsResult> interceptor;
        public int code;
        public int httpCode;
        public String message;
        public String ip;
        public Resolver resolver;
        public DnsRecord record;
        public boolean success;
        public int source;

        public Builder(Chain chain, AbstractInterceptor<DnsResult> interceptor) {
            this.chain = chain;
            this.interceptor = interceptor;
        }

        public DnsResult build() {
            return new DnsResult(this);
        }
    }
}
