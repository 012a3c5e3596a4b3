package net.zendezo;

import h1.h_2;

import java.util.concurrent.atomic.AtomicInteger;

import r1.t_2;

import s1.n_2;

public final class RetryPolicy {
    public final long delayMillis;
    public final int maxRetries;
    public final AtomicInteger retryCount;
    public final String tag;

    public RetryPolicy(AtomicInteger retryCount) {
        this(retryCount, 3, "Request");
    }

    /**
     * The delay between retries is fixed at 1000 ms. The counter is supplied by the caller, so
     * several policies may share it.
     */
    public RetryPolicy(AtomicInteger retryCount, int maxRetries, String tag) {
        this.delayMillis = 1000L;
        this.retryCount = retryCount;
        this.maxRetries = maxRetries;
        this.tag = tag;
    }

    /**
     * Each item emitted resets the counter, so maxRetries limits consecutive failures, not
     * failures over the whole stream.
     */
    public t_2 retryFlowable(h1.d_2 source) {
        return new t_2<>(new r1.e_2<>(source, new RetryHandler(this, 3), o1.a_2.d, o1.a_2.c), new RetryWrapper(this, 1));
    }

    /**
     * A successful value resets the counter, like the flowable path.
     */
    public n_2 retrySingle(h_2 source) {
        return new n_2<>(new s1.d_2<>(source, new RetryHandler(this, 1), o1.a_2.d), new RetryWrapper(this, 0));
    }
}
