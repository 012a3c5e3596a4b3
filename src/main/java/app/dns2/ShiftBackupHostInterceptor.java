/*
 * Runs the rest of the chain for the main host of a multi-host target. While the result has no
 * non-empty record, it moves hostIndex to the next backup host, resets ipIndex, rebuilds the store
 * and runs the chain again. The first non-empty record is returned; after the last host, the last
 * result is returned whatever it holds.
 */
package app.dns2;

import request.DnsRequest;
import chain.Chain;
import interceptor.AbstractInterceptor;
import target.MultiHostTarget;
import result.DnsResult;
import storage.DnsStore;
import logging.DnsLog;

public final class ShiftBackupHostInterceptor extends AbstractInterceptor<DnsResult> {
    public ShiftBackupHostInterceptor() {
        super("shift_backup_host");
    }

    @Override // AbstractInterceptor
    public DnsResult intercept(Chain chain) {
        // The request's target must be a MultiHostTarget, or this cast throws.
        MultiHostTarget multiHostTarget = (MultiHostTarget) ((DnsRequest) chain.request).target;
        if (DnsLog.enabled) {
            DnsLog.i("ShiftBackupHostInterceptor", "request params main host:" + multiHostTarget.getHost());
        }
        boolean hasSuccessResult = false;
        DnsResult next = (DnsResult) chain.proceed();
        do {
            boolean mainHostFailed = false;
            // A non-null result with a non-empty record stops the shifting and is returned as is.
            if (next != null && next.record != null && !next.record.isEmpty()) {
                mainHostFailed = true;
            }
            if (mainHostFailed) {
                return next;
            }
            // With three hosts and hostIndex 0 the chain runs for indexes 0, 1 and 2; at index 2
            // the test 2 < 2 fails and the loop ends.
            boolean tryBackupHost = multiHostTarget.hostIndex < multiHostTarget.hosts.size() - 1;
            if (tryBackupHost) {
                multiHostTarget.hostIndex++;
                // ipIndex goes back to 0 so each backup host starts from its first server IP.
                multiHostTarget.ipIndex = 0;
            }
            hasSuccessResult = tryBackupHost;
            if (hasSuccessResult) {
                // The store is rebuilt through the target's store factory after the index change,
                // before the chain runs again.
                multiHostTarget.store = ((DnsStore) multiHostTarget.storeFactory).create(multiHostTarget);
                if (DnsLog.enabled) {
                    DnsLog.i("ShiftBackupHostInterceptor", "request params backup host:" + multiHostTarget.getHost());
                }
                next = (DnsResult) chain.proceed();
            }
        } while (hasSuccessResult);
        return next;
    }
}
