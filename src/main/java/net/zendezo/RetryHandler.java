/*
 * Serves both halves of a retry scheme, with kind selecting the branch. accept runs on each
 * emitted item and resets the RetryPolicy counter. apply runs on each upstream error inside
 * retryWhen, with a RetryWrapper as target whose own target is the RetryPolicy. There it either
 * schedules a resubscription or lets the error through. RetryPolicy and RetryWrapper create the
 * instances, so the counter is the only shared state.
 */
package net.zendezo;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import sdk.NetworkSdkContext;

public final class RetryHandler implements Function<Object, Object>, Consumer<Object> {
    public final int kind;
    public final Object target;

    public RetryHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object obj) {
        // Both branches reset the counter the same way. An item means the request got through, so
        // a later failure starts with a full retry budget.
        switch (this.kind) {
            case 1:
                RetryPolicy retryPolicy = (RetryPolicy) this.target;
                if (retryPolicy.retryCount.get() > 0) {
                    retryPolicy.retryCount.lazySet(0);
                    // The read here runs on the same thread right after lazySet, so it logs 0.
                    NetworkSdkContext.logFormat("Reset retryCount to [%d]", Integer.valueOf(retryPolicy.retryCount.get()));
                    return;
                }
                return;
            default:
                RetryPolicy retryPolicy2 = (RetryPolicy) this.target;
                if (retryPolicy2.retryCount.get() > 0) {
                    retryPolicy2.retryCount.lazySet(0);
                    NetworkSdkContext.logFormat("Reset retryCount to [%d]", Integer.valueOf(retryPolicy2.retryCount.get()));
                    return;
                }
                return;
        }
    }

    @Override
    public Object apply(Object obj) {
        Object owner = this.target;
        switch (this.kind) {
            case 0:
                Throwable error = (Throwable) obj;
                RetryWrapper retryWrapper = (RetryWrapper) owner;
                // Each error increments the shared counter before the comparison. With maxRetries
                // 3, errors one to three are retried and the fourth (count 4) is passed on.
                if (((RetryPolicy) retryWrapper.target).retryCount.incrementAndGet() <= ((RetryPolicy) retryWrapper.target).maxRetries) {
                    NetworkSdkContext.logFormat("%s get [%s] error, now retry [%d] times", ((RetryPolicy) retryWrapper.target).tag, error.getClass().getSimpleName(), ((RetryPolicy) retryWrapper.target).retryCount.get());
                    TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                    Scheduler scheduler = Schedulers.computation();
                    Objects.requireNonNull(timeUnit, "unit is null");
                    Objects.requireNonNull(scheduler, "scheduler is null");
                    // The timer's single emission tells retryWhen to resubscribe after
                    // delayMillis, clamped to at least 0, on the computation scheduler.
                    return Observable.timer(Math.max(((RetryPolicy) retryWrapper.target).delayMillis, 0L), timeUnit, scheduler);
                }
                Objects.requireNonNull(error, "e is null");
                // Returning an error stream ends retrying and delivers the original error
                // downstream.
                return Observable.error(error);
            default:
                Throwable error2 = (Throwable) obj;
                RetryWrapper retryWrapper2 = (RetryWrapper) owner;
                if (((RetryPolicy) retryWrapper2.target).retryCount.incrementAndGet() <= ((RetryPolicy) retryWrapper2.target).maxRetries) {
                    NetworkSdkContext.logFormat("%s get [%s] error, now retry [%d] times", ((RetryPolicy) retryWrapper2.target).tag, error2.getClass().getSimpleName(), ((RetryPolicy) retryWrapper2.target).retryCount.get());
                    TimeUnit timeUnit2 = TimeUnit.MILLISECONDS;
                    Scheduler scheduler2 = Schedulers.computation();
                    Objects.requireNonNull(timeUnit2, "unit is null");
                    Objects.requireNonNull(scheduler2, "scheduler is null");
                    // This is the Flowable counterpart of the branch above, with the same counting
                    // and delay.
                    return Flowable.timer(Math.max(0L, ((RetryPolicy) retryWrapper2.target).delayMillis), timeUnit2, scheduler2);
                }
                Objects.requireNonNull(error2, "throwable is null");
                return Flowable.error(error2);
        }
    }
}
