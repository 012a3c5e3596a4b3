package netstate;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Holds the default-network callback the client registers, so it is registered once.
 */
public final class NetworkMonitor {
    public Context context;
    public ConnectivityManager.NetworkCallback callback;
}
