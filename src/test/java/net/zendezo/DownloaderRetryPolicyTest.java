package net.zendezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DownloaderRetryPolicyTest {

    /** Fails the first `failures` subscriptions, then emits the attempt number. */
    private static Observable<Integer> failing(AtomicInteger attempts, int failures, IOException error) {
        return Observable.defer(() -> attempts.incrementAndGet() <= failures
                ? Observable.<Integer>error(error) : Observable.just(attempts.get()));
    }

    @Test
    public void retriesUpToTheLimitThenPassesTheOriginalErrorOn() {
        AtomicInteger retryCount = new AtomicInteger();
        AtomicInteger attempts = new AtomicInteger();
        RetryPolicy policy = new RetryPolicy(retryCount, 2, "Download");

        // Two failures are within the limit: the third attempt's value arrives and resets the count.
        assertEquals(3, policy.retrySingle(failing(attempts, 2, new IOException("reset"))).blockingLast());
        assertEquals(0, retryCount.get());

        // Three failures in a row exceed it: the third error itself ends the stream.
        attempts.set(0);
        IOException third = new IOException("third");
        Observable<Integer> source = Observable.defer(() -> Observable.<Integer>error(
                attempts.incrementAndGet() == 3 ? third : new IOException("early")));
        Throwable error = policy.retrySingle(source).ignoreElements().blockingGet();
        assertSame(third, error);
        assertEquals(3, attempts.get());

        // The flowable form counts the same way.
        retryCount.set(0);
        attempts.set(0);
        Flowable<Integer> flowable = Flowable.defer(() -> attempts.incrementAndGet() <= 1
                ? Flowable.<Integer>error(new IOException("once")) : Flowable.just(attempts.get()));
        assertEquals(2, policy.retryFlowable(flowable).blockingLast());
        assertEquals(0, retryCount.get());
    }
}
