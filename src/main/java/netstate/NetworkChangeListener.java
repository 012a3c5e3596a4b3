/*
 * Called with no detail whenever the default network changes.
 */
package netstate;

public interface NetworkChangeListener {
    void onNetworkChange();
}
