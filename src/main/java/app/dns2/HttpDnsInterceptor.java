/*
 * Resolves the request's host by running an HTTP DNS query as one link in an interceptor chain. On
 * a retry round it first checks and clears its retry flag, and steps aside when the flag is not
 * set. Otherwise it sends the query, builds a result from the response, checks the record against
 * the configured error IPs and, on retry, filters the IPs. Success is marked and reported to the
 * request's listener, then returned at once. Every failure is logged and, when a next interceptor
 * exists, replaced by that interceptor's result.
 */
package app.dns2;

import target.HostTarget;
import target.HttpException;
import target.HttpResolveTask;
import target.HttpResponse;
import target.MultiHostTarget;
import request.DnsRequest;
import chain.Callback;
import chain.Chain;
import chain.Listener;
import interceptor.AbstractInterceptor;
import result.DnsResult;
import resolver.Resolver;
import logging.DnsLog;
import util.DomainUtils;
import httpdns.DnsRecord;

import android.text.TextUtils;

import java.util.Arrays;

public final class HttpDnsInterceptor extends AbstractInterceptor<DnsResult> {
    /**
     * Given to the result builder together with the raw response text, and only when the query
     * returns 200 with a non-empty body.
     */
    public final Resolver resolver;

    public HttpDnsInterceptor(Resolver resolver) {
        super("http");
        this.resolver = resolver;
    }

    @Override // AbstractInterceptor
    public DnsResult intercept(Chain chain) {
        String str;
        DnsRequest request = (DnsRequest) chain.request;
        HostTarget target = request.target;
        // The task is built before any check but runs only in the final branch, so skipped retries
        // and the forbidden and provider cases never send a request.
        HttpResolveTask task = new HttpResolveTask(
                target,
                request.config,
                request.sslSocketFactory,
                request.hostnameVerifier
        );
        if (target.retrying) {
            // bit 4 allows http dns once per retry round
            if ((target.retryFlags & 4) != 0) {
                // Clearing the bit means a second pass in the same retry round takes the skip
                // branch instead of querying again.
                target.retryFlags &= ~4;
            } else {
                if (chain.next() != null) {
                    if (DnsLog.enabled) {
                        DnsLog.d(
                                "HttpDnsInterceptor",
                                "[Retry] no mode for http dns! next to request " + chain.next().getName() + " dns."
                        );
                    }
                    return (DnsResult) chain.proceed();
                }
                if (DnsLog.enabled) {
                    DnsLog.w("HttpDnsInterceptor", "[Retry] http dns is the last interceptor");
                }
                // With no interceptor downstream there is nothing to hand off to, so code -45 is
                // returned without sending a query.
                DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                builder.code = -45;
                builder.message = "[Retry] http dns is the last interceptor";
                return builder.build();
            }
        }
        DnsResult result;
        // A forbidden value of zero blocks the query: code -2 is recorded and control drops to the
        // shared failure path, which may still run the next interceptor.
        if (request.config.forbidden == 0) {
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.code = -2;
            builder.message = "dns is forbidden!";
            result = builder.build();
            str = "dns is forbidden!";
        } else if ((target instanceof MultiHostTarget) && request.config.provider != 1) {
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.code = -3;
            builder.message = "provider invalid!";
            result = builder.build();
            str = "provider invalid!";
        } else {
            try {
                // Errors arrive two ways: a thrown HttpException gives code 2 with httpCode -1,
                // while an exception carried in the response gives code 1 with the real HTTP code.
                HttpResponse response = task.execute();
                HttpException exception = response.exception;
                boolean hasError = exception != null;
                int code = response.code;
                if (hasError) {
                    str = "request http dns has error:" + exception;
                    DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                    builder.code = 1;
                    builder.httpCode = code;
                    builder.message = str;
                    result = builder.build();
                } else {
                    // The exception is already known to be null here, so ok depends only on the
                    // code; a 200 with an empty body still fails, and a 204 with any body gives
                    // code 4.
                    boolean ok = exception == null && code == 200;
                    String ips = response.result;
                    if (!ok || TextUtils.isEmpty(ips)) {
                        str = "request http dns failed for http code:" + code + ", result:" + ips;
                        DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                        builder.code = 4;
                        builder.httpCode = code;
                        builder.message = str;
                        result = builder.build();
                    } else {
                        DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                        builder.httpCode = code;
                        builder.ip = ips;
                        builder.resolver = resolver;
                        result = new DnsResult(builder);
                        // The record is checked against the configured error IPs; a record that
                        // fails the check gets code 3 and reaches the listener before the chain
                        // moves on.
                        boolean isValidRecord = DomainUtils.isValidRecord(result.record, request.config.getErrorIps());
                        if (isValidRecord) {
                            if (target.retrying) {
                                // On a retry round, success needs a non-empty filterRetryIps
                                // result. The record keeps the filtered IPs, which the log lists.
                                String[] ipsOfRecord = result.record.ips;
                                String[] newFilterIpArr = DomainUtils.filterRetryIps(ipsOfRecord, null);
                                if (newFilterIpArr != null && newFilterIpArr.length > 0) {
                                    result.record.ips = newFilterIpArr;
                                    str = "[Retry] request http dns success! ip:" + Arrays.asList(newFilterIpArr);
                                    if (DnsLog.enabled) {
                                        DnsLog.i("HttpDnsInterceptor", str);
                                    }
                                    markSuccess(result, code, str);
                                    return result;
                                } else {
                                    str = "[Retry] no new ip by http retry";
                                    // A retry whose filtered list comes back empty still notifies
                                    // the listener with -6, then falls through to the next
                                    // interceptor.
                                    result.code = -6;
                                    result.message = "[Retry] no new ip by http retry";
                                    notifyListener(result);
                                }
                            } else {
                                str = "request http dns success! ip:" + ips;
                                if (DnsLog.enabled) {
                                    DnsLog.i("HttpDnsInterceptor", str);
                                }
                                markSuccess(result, code, str);
                                return result;
                            }
                        } else {
                            str = "request http dns is invalid for config! ips :" + ips;
                            result.code = 3;
                            result.httpCode = code;
                            result.message = str;
                            notifyListener(result);
                        }
                    }
                }
            } catch (HttpException e) {
                str = "request http dns has HttpException: " + e;
                DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                builder.code = 2;
                builder.httpCode = -1;
                builder.message = str;
                result = builder.build();
            }
        }
        // str now holds the reason from whichever failure branch ran, including the early -2 and
        // -3 cases.
        if (DnsLog.enabled) {
            DnsLog.w("HttpDnsInterceptor", str);
        }
        // When a next interceptor exists, its result replaces this one, so the caller sees this
        // failure code only when HTTP DNS is last.
        if (chain.next() != null) {
            if (DnsLog.enabled) {
                DnsLog.d("HttpDnsInterceptor", "request http dns failed! next to request " + chain.next().getName() + " dns.");
            }
            result = (DnsResult) chain.proceed();
        }
        return result;
    }

    // Marks the result as resolved by http dns (source 4) and reports it.
    private static void markSuccess(DnsResult result, int httpCode, String message) {
        result.success = true;
        result.source = 4;
        DnsRecord record = result.record;
        if (record != null) {
            record.source = 4;
            // OR-ing bit 4 into sourceMask keeps any source bits the record already carried.
            record.sourceMask |= 4;
        }
        // The code is reset to 0 on success, overwriting any code the builder set.
        result.code = 0;
        result.httpCode = httpCode;
        result.message = message;
        notifyListener(result);
    }

    /**
     * Only results that reached this helper are reported; the early builder failures (-2, -3, 1,
     * 2, 4) never reach the listener from this class.
     */
    private static void notifyListener(DnsResult result) {
        Callback<DnsResult> callback = result.callback;
        if (callback != null) {
            // The listener is found through the result's own chain, whose request must be a
            // DnsRequest.
            Listener listener = ((DnsRequest) ((Chain) result.chain).request).listener;
            if (listener != null) {
                listener.onResult(callback, result);
            }
        }
    }
}
