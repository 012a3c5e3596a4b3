package net.zendezo;

import h1.h_2;

public final class RetryWrapper implements m1.c_2 {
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
                // Single path: each upstream error goes to handler kind 0, which either delays the
                // retry or passes the error on.
                return ((h_2) obj).e(new RetryHandler(this, 0));
            default:
                h1.d_2 source = (h1.d_2) obj;
                // Flowable path: handler kind 2 handles each error the same way.
                RetryHandler retryHandler = new RetryHandler(this, 2);
                int bufferSize = h1.d_2.a;
                return source.f(retryHandler, false, bufferSize, bufferSize);
        }
    }
}
