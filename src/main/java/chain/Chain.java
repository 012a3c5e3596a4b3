package chain;

import java.util.List;

import interceptor.AbstractInterceptor;

/**
 * The steps after the current one. proceed() runs the next step with the chain of the steps after
 * it, and may be called again to run them again.
 */
public final class Chain {
    public final List<? extends AbstractInterceptor> interceptors;
    public final int index;
    public final Object request;

    public Chain(List<? extends AbstractInterceptor> interceptors, int index, Object request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    public AbstractInterceptor next() {
        return index < interceptors.size() ? interceptors.get(index) : null;
    }

    public Object proceed() {
        AbstractInterceptor next = next();
        return next == null ? null : next.intercept(new Chain(interceptors, index + 1, request));
    }
}
