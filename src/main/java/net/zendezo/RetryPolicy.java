/*
 * Holds the retry settings and a counter supplied by the caller. It wraps a stream so items reset
 * the counter and errors are retried after a delay until the limit is passed.
 */
package net.zendezo;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.concurrent.atomic.AtomicInteger;

public final class RetryPolicy {
    public final long delayMillis;
    public final int maxRetries;
    public final AtomicInteger retryCount;
    public final String tag;

    public RetryPolicy(AtomicInteger retryCount) {
        // Defaults to three retries with the tag "Request"; the delay is always 1000 ms.
        this(retryCount, 3, "Request");
    }

    public RetryPolicy(AtomicInteger retryCount, int maxRetries, String tag) {
        this.delayMillis = 1000L;
        this.retryCount = retryCount;
        this.maxRetries = maxRetries;
        this.tag = tag;
    }

    public Flowable retryFlowable(Flowable source) {
        // doOnNext is placed before retryWhen, so items from each resubscribed attempt also reset
        // the counter.
        return source.doOnNext(new RetryHandler(this, 3)).retryWhen(new RetryWrapper(this, 1));
    }

    public Observable retrySingle(Observable source) {
        return source.doOnNext(new RetryHandler(this, 1)).retryWhen(new RetryWrapper(this, 0));
    }
}
