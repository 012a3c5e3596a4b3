/*
 * Acts as the retryWhen handler: it flat-maps the stream of errors through a RetryHandler, whose
 * timer or error result decides whether the source is subscribed again.
 */
package net.zendezo;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class RetryWrapper implements Function<Object, Object> {
    public final int kind;
    public final Object target;

    public RetryWrapper(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((Observable) obj).flatMap(new RetryHandler(this, 0));
            default:
                Flowable source = (Flowable) obj;
                RetryHandler retryHandler = new RetryHandler(this, 2);
                int bufferSize = Flowable.bufferSize();
                // Errors are not delayed, and the default buffer size serves both as concurrency
                // limit and prefetch.
                return source.flatMap(retryHandler, false, bufferSize, bufferSize);
        }
    }
}
