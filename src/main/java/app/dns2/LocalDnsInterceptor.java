/*
 * Resolves the request's host through the platform resolver as one link in an interceptor chain,
 * with the same retry gating as the HTTP step but on its own flag bit. A usable address becomes a
 * successful result with code 20 and source 2, and that result is returned at once. Three failures
 * are recognised: no address gives -22, an address in the configured error list gives -21, and a
 * retry whose filtered list is empty gives -6. Each failure is logged and replaced by the next
 * interceptor's result when one exists.
 */
package app.dns2;

import request.DnsRequest;
import chain.Chain;
import interceptor.AbstractInterceptor;
import target.HostTarget;
import result.DnsResult;
import logging.DnsLog;
import text.FloatLogUtil;
import util.DomainUtils;
import httpdns.DnsRecord;

import android.text.TextUtils;

import java.net.InetAddress;
import java.util.Arrays;

public final class LocalDnsInterceptor extends AbstractInterceptor<DnsResult> {
    public LocalDnsInterceptor() {
        super("local");
    }

    @Override // AbstractInterceptor
    public DnsResult intercept(Chain chain) {
        // ip starts empty, so a lookup that throws leaves it empty and lands in the -22 branch.
        String ip = "";
        DnsRequest request = (DnsRequest) chain.request;
        HostTarget hostTarget = request.target;
        String host = hostTarget.getHost();
        if (hostTarget.retrying) {
            // bit 2 allows local dns once per retry round
            if ((hostTarget.retryFlags & 2) != 0) {
                // Clearing bit 2 lets local DNS run once in this round; a second pass takes the
                // skip branch.
                hostTarget.retryFlags &= ~2;
            } else {
                if (chain.next() != null) {
                    if (DnsLog.enabled) {
                        DnsLog.d("LocalDnsInterceptor", "[Retry] no mode for local dns! next to request " + chain.next().getName() + " dns.");
                    }
                    return (DnsResult) chain.proceed();
                }
                if (DnsLog.enabled) {
                    DnsLog.w("LocalDnsInterceptor", "[Retry] local dns is the last interceptor");
                }
                // When this is the last interceptor, a retry without the bit ends here with code
                // -44 and no lookup.
                DnsResult.Builder builder = new DnsResult.Builder(chain, this);
                builder.code = -44;
                builder.message = "[Retry] local dns is the last interceptor";
                return builder.build();
            }
        }
        String error;
        try {
            // getByName returns only the first address. Any exception leaves ip empty and keeps
            // its text for the -22 message.
            InetAddress address = InetAddress.getByName(host);
            ip = address != null ? address.getHostAddress() : "";
            error = "";
        } catch (Exception e) {
            error = e.toString();
            if (DnsLog.enabled) {
                DnsLog.w("LocalDnsInterceptor", e.toString());
            }
        }
        DnsResult result;
        String msg;
        // isEmpty treats null and "" alike. For example, an unknown host throws, error keeps the
        // exception text, and the message becomes the fixed prefix followed by that text.
        if (TextUtils.isEmpty(ip)) {
            msg = FloatLogUtil.concat("local dns is null! exception:", error);
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.code = -22;
            builder.message = msg;
            result = builder.build();
        } else {
            DnsResult.Builder builder = new DnsResult.Builder(chain, this);
            builder.ip = ip;
            // The resolver simply wraps the single looked-up IP into a record for the host.
            builder.resolver = new DirectIpResolver();
            // Only the one address is checked against the configured error IPs; a match leads to
            // code -21.
            boolean isValidIp = DomainUtils.isValidIp(ip, request.config.getErrorIps());
            if (isValidIp) {
                if (hostTarget.retrying) {
                    String[] ips = {ip};
                    String[] retryIps = DomainUtils.filterRetryIps(ips, null);
                    if (retryIps != null && retryIps.length > 0) {
                        // On retry the record is set explicitly from the filtered list, so it
                        // holds only the IPs that passed the filter.
                        builder.record = DnsRecord.create(0, hostTarget.getHost(), retryIps);
                        String retryMsg = "[Retry] request dns ip from local successfully! ip:" + Arrays.asList(retryIps);
                        if (DnsLog.enabled) {
                            DnsLog.i("LocalDnsInterceptor", retryMsg);
                        }
                        // Unlike the HTTP path, success here sets code 20 and calls no listener.
                        builder.code = 20;
                        builder.success = true;
                        builder.source = 2;
                        builder.message = retryMsg;
                        return builder.build();
                    } else {
                        // An empty filter result on retry gives -6 and continues to the shared
                        // failure path below.
                        builder.code = -6;
                        msg = "[Retry] no new ip by local retry";
                        builder.message = "[Retry] no new ip by local retry";
                        result = builder.build();
                    }
                } else {
                    String message = FloatLogUtil.concat("request dns ip from local successfully! ip:", ip);
                    if (DnsLog.enabled) {
                        DnsLog.i("LocalDnsInterceptor", message);
                    }
                    builder.code = 20;
                    builder.success = true;
                    builder.source = 2;
                    builder.message = message;
                    return builder.build();
                }
            } else {
                msg = FloatLogUtil.concat("request local dns is invalid for config! ip :", ip);
                builder.code = -21;
                builder.message = msg;
                result = builder.build();
            }
        }
        // msg holds the reason from the -22, -21 or -6 branch.
        if (DnsLog.enabled) {
            DnsLog.w("LocalDnsInterceptor", msg);
        }
        // A next interceptor's result replaces this failure, so -21, -22 and -6 reach the caller
        // only when local DNS is last.
        if (chain.next() != null) {
            if (DnsLog.enabled) {
                DnsLog.d("LocalDnsInterceptor", "request local dns failed! next to request " + chain.next().getName() + " dns.");
            }
            result = (DnsResult) chain.proceed();
        }
        return result;
    }
}
