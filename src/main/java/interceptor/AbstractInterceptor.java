/*
 * Base of named chain steps: the name is fixed at construction, and intercept computes each
 * result.
 */
package interceptor;

import chain.Callback;
import chain.Chain;

public abstract class AbstractInterceptor<T> implements Callback<T> {
    public final String name;

    public AbstractInterceptor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract T intercept(Chain chain);
}
