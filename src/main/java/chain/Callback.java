package chain;

/** Who made a result: the chain step (an interceptor). */
public interface Callback<T> {
}
