/*
 * Wraps a Reactive Streams subscriber so that onNext, onError and onComplete calls from several
 * threads reach it one at a time. A thread that finds emitting false under the lock delivers
 * directly. Other threads record their signal in queue and return, and the delivering thread
 * drains queue after each onNext until it finds it null. request and cancel pass straight to the
 * upstream subscription, which onSubscribe sets once.
 */
package app.serial;

import io.reactivex.FlowableSubscriber;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

public final class SerializedSubscriber<T> implements FlowableSubscriber<T>, Subscription {
    /**
     * Created on first need with capacity 4 and guarded by this. The drain loop swaps it out
     * whole, so it holds only signals that have not been replayed yet.
     */
    public AppendOnlyLinkedArrayList<Object> queue;

    public final Subscriber<? super T> actual;

    public Subscription upstream;

    /**
     * Guarded by this; true while one thread owns delivery to actual.
     */
    public boolean emitting;
    /**
     * Volatile so that the checks outside the lock see a terminal signal without taking the lock.
     */
    public volatile boolean done;

    public SerializedSubscriber(Subscriber<? super T> actual) {
        this.actual = actual;
    }

    @Override
    public final void cancel() {
        this.upstream.cancel();
    }

    @Override
    public final void onComplete() {
        if (!done) {
            synchronized (this) {
                if (done) {
                    return;
                }
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    // Completion is queued behind pending items so it is replayed after them.
                    q.add(NotificationLite.COMPLETE);
                    return;
                }
                done = true;
                emitting = true;
            }
            actual.onComplete();
        }
    }

    @Override
    public final void onError(Throwable e) {
        int doneFlag;
        if (done) {
            RxJavaPlugins.onError(e);
            return;
        }
        synchronized (this) {
            boolean d = done;
            doneFlag = 1;
            if (!d) {
                if (emitting) {
                    // done is set even when the error is only queued, so onNext calls that follow
                    // are dropped at once.
                    done = true;
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    // setFirst overwrites the queue's first slot, so the error is replayed ahead
                    // of any item still queued, and the drain stops at it.
                    q.setFirst(NotificationLite.error(e));
                    return;
                }
                done = true;
                emitting = true;
                doneFlag = 0;
            }
        }
        // doneFlag 1 means a terminal signal was already seen, so the error goes to RxJavaPlugins
        // rather than to actual.
        if (doneFlag != 0) {
            RxJavaPlugins.onError(e);
        } else {
            actual.onError(e);
        }
    }

    @Override
    public final void onNext(T t) {
        if (done) {
            return;
        }
        if (t != null) {
            synchronized (this) {
                if (done) {
                    return;
                }
                if (emitting) {
                    AppendOnlyLinkedArrayList<Object> q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList<>(4);
                        queue = q;
                    }
                    q.add(t);
                    return;
                }
                emitting = true;
            }
            actual.onNext(t);
            AppendOnlyLinkedArrayList<Object> q2;
            // Takes the whole queue under the lock and replays it outside. accept returns true on
            // a terminal signal, which ends the loop without clearing emitting, so nothing further
            // is delivered.
            do {
                synchronized (this) {
                    q2 = queue;
                    if (q2 == null) {
                        emitting = false;
                        return;
                    }
                    queue = null;
                }
            } while (!q2.accept(actual));
        } else {
            // A null item cancels upstream and is reported to actual as a NullPointerException.
            upstream.cancel();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
        }
    }

    @Override
    public final void onSubscribe(Subscription s) {
        // validate rejects a second subscription, cancelling it and reporting it, so upstream is
        // assigned only once.
        if (SubscriptionHelper.validate(upstream, s)) {
            upstream = s;
            // Passes itself, so actual's request and cancel calls go through this wrapper to
            // upstream.
            actual.onSubscribe(this);
        }
    }

    @Override
    public final void request(long n) {
        upstream.request(n);
    }
}
