/*
 * Looks up the Dispatcher's record cache by the request's key and answers from it while the record
 * is younger than its ttl, or than config.cacheTime when ttl is not positive. Otherwise it builds
 * the interceptor list and runs the chain. Only a successful, non-empty result with source 4 is
 * stamped with host, key and mode, put in the cache and saved on the updater's executor. Any other
 * record is returned without caching.
 */
package tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import app.dns.DnsConfig;
import app.dns2.HttpDnsInterceptor;
import app.dns2.LocalDnsInterceptor;
import app.dns2.ShiftBackupHostInterceptor;
import app.dns2.ShiftServerIpInterceptor;
import app.upload.Dispatcher;
import app.upload.SingleUploader;
import callbacks.HostRequest;
import callbacks.WrapperCallback;
import chain.Chain;
import httpdns.DnsRecord;
import httpdns.DnsSaveTask;
import interceptor.AbstractInterceptor;
import logging.DnsLog;
import request.DnsRequest;
import requests.ParseRequest;
import resolver.Resolver;
import response.DnsResponse;
import result.DnsResult;
import results.ParseResult;
import target.HostTarget;

/**
 * Resolves one host: a fresh cached record is answered at once; otherwise the chain runs (backup
 * hosts, server IPs, HTTP DNS, then local DNS; local DNS only for a blocked request), and a
 * record got through HTTP DNS is cached and saved to the dns_host table.
 */
public final class ParseTask {
    /** Makes the record of the HTTP DNS server's answer. */
    static final Resolver HTTP_ANSWER = new Resolver() {
        // Parses the answer body into a DnsResponse and builds the record from its data; result
        // and target are not used.
        @Override
        public DnsRecord resolve(DnsResult result, HostTarget target, String answer) {
            return DnsRecord.from(new DnsResponse(answer).getData());
        }
    };

    public final Dispatcher dispatcher;
    public final HostRequest request;
    public final DnsConfig config;
    public final WrapperCallback callback;
    public final ParseRequest parseRequest;

    public ParseTask(Dispatcher dispatcher, HostRequest request, DnsConfig config, WrapperCallback callback,
                     ParseRequest parseRequest) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.config = config;
        this.callback = callback;
        this.parseRequest = parseRequest;
    }

    public Object execute() throws IOException {
        SingleUploader updater = dispatcher.updater;
        ConcurrentHashMap<String, DnsRecord> cache = (ConcurrentHashMap<String, DnsRecord>) updater.store;
        String key = (String) request.store;
        String host = request.getHost();
        DnsRecord cached = cache.get(key);
        // Both now and cached.time are in seconds; with ttl 0 and cacheTime 600, a record stored
        // at second 1000 stays fresh through second 1599.
        long now = System.currentTimeMillis() / 1000L;
        if (cached != null && !cached.isEmpty()
                && now - cached.time < (cached.ttl > 0 ? cached.ttl : config.cacheTime)) {
            if (DnsLog.enabled) {
                DnsLog.debug("Dispatcher", "host=" + host + " from cache");
            }
            return new ParseResult(cached);
        }
        ArrayList<AbstractInterceptor<DnsResult>> interceptors = new ArrayList<>();
        // The three HTTP DNS steps are added only for an unblocked request, while local DNS is
        // added last in both cases.
        if (!request.blocked) {
            interceptors.add(new ShiftBackupHostInterceptor());
            interceptors.add(new ShiftServerIpInterceptor());
            interceptors.add(new HttpDnsInterceptor(HTTP_ANSWER));
        }
        interceptors.add(new LocalDnsInterceptor());
        DnsRequest dnsRequest = new DnsRequest(request, config, callback);
        DnsResult result = (DnsResult) new Chain(interceptors, 0, dnsRequest).proceed();
        // A null chain result gives null rather than a ParseResult.
        if (result == null) {
            return null;
        }
        DnsRecord record = result.record;
        if (result.success && result.source == 4 && record != null && !record.isEmpty()) {
            record.host = host;
            record.cacheKey = key;
            record.mode = request.mode;
            // The new record takes over the id of the stale cached one, if there is one.
            if (cached != null) {
                record.id = cached.id;
            }
            cache.put(key, record);
            ((ThreadPoolExecutor) updater.value).execute(new DnsSaveTask(updater, new Object[0], record));
        }
        // A record that failed the check above, even a null one, is still returned wrapped.
        return new ParseResult(record);
    }
}
