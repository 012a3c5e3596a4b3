/*
 * Maps a network becoming available, being lost or changing capabilities to one listener call that
 * carries no detail about the network.
 */
package netstate;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Tells the listener about each change of the default network.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final NetworkMonitor monitor;
    public final NetworkChangeListener listener;

    public DefaultNetworkCallback(NetworkMonitor monitor, NetworkChangeListener listener) {
        this.monitor = monitor;
        this.listener = listener;
    }

    @Override
    public void onAvailable(Network network) {
        listener.onNetworkChange();
    }

    @Override
    public void onLost(Network network) {
        listener.onNetworkChange();
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        // Capability changes can arrive many times for the same network, and each one triggers a
        // separate call.
        listener.onNetworkChange();
    }
}
