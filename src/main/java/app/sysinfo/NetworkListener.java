/*
 * Callbacks sent by NetworkMonitor on each connectivity broadcast: a network type number, or loss.
 */
package app.sysinfo;

public interface NetworkListener {
    void onNetworkChanged(int networkType);
    void onNetworkLost();
}
