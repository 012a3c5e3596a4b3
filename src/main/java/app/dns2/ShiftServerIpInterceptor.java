/*
 * Runs the rest of the chain against the target's current server IP. When the result lacks a
 * non-empty record, it bumps ipIndex, calls refreshServerIp and runs the chain again, up to
 * retrySize attempts in all. The first non-empty record is returned; otherwise the last attempt's
 * result is returned.
 */
package app.dns2;

import request.DnsRequest;
import chain.Chain;
import interceptor.AbstractInterceptor;
import target.MultiHostTarget;
import result.DnsResult;
import logging.DnsLog;

public final class ShiftServerIpInterceptor extends AbstractInterceptor<DnsResult> {
    public ShiftServerIpInterceptor() {
        super("shift_server_ip");
    }

    @Override // AbstractInterceptor
    public DnsResult intercept(Chain chain) {
        // The cast requires the request's target to be a MultiHostTarget.
        MultiHostTarget multiHostTarget = (MultiHostTarget) ((DnsRequest) chain.request).target;
        if (DnsLog.enabled) {
            DnsLog.i("ShiftServerIpInterceptor", "request dns by main-server-ip:" + multiHostTarget.getServerIp());
        }
        boolean hasSuccessResult = false;
        DnsResult next = (DnsResult) chain.proceed();
        do {
            boolean mainServerIpFailed = false;
            // Any non-null result whose record is non-empty ends the loop at once.
            if (next != null && next.record != null && !next.record.isEmpty()) {
                mainServerIpFailed = true;
            }
            if (mainServerIpFailed) {
                return next;
            }
            // With retrySize 3, ipIndex moves 0, 1, 2 and the chain runs three times at most; a
            // retrySize of 1 or less gives one run only.
            boolean tryBackupServerIp = multiHostTarget.ipIndex < multiHostTarget.retrySize - 1;
            if (tryBackupServerIp) {
                multiHostTarget.ipIndex++;
                // The index is bumped before refreshServerIp is called, and the log below reads
                // getServerIp after both.
                multiHostTarget.refreshServerIp();
            }
            hasSuccessResult = tryBackupServerIp;
            if (hasSuccessResult) {
                if (DnsLog.enabled) {
                    DnsLog.i("ShiftServerIpInterceptor", "request dns backup-server-ip:" + multiHostTarget.getServerIp());
                }
                next = (DnsResult) chain.proceed();
            }
        } while (hasSuccessResult);
        return next;
    }
}
