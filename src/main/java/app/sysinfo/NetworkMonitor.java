/*
 * Turns connectivity broadcasts into calls on registered NetworkListener objects, through the one
 * shared INSTANCE. addListener registers the broadcast receiver on first use, using a context the
 * caller must set beforehand, and adds each listener at most once. On each broadcast, the receiver
 * classifies the active network into a small type number and notifies the listeners: 0 is reported
 * as lost, anything else as changed.
 */
package app.sysinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger;

public final class NetworkMonitor {
    public Context context;
    public ConnectivityReceiver receiver = new ConnectivityReceiver();
    /**
     * Copy-on-write, so listeners can be added while a broadcast is iterating over the list.
     */
    public CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public boolean registered;

    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override // android.content.BroadcastReceiver
        public final void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                // 0 means no connection; otherwise 1 mobile, 2 Wi-Fi, 3 Bluetooth, 4 Ethernet, 5 mobile DUN
                int networkType = 0;
                if (context != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = null;
                    if (connectivityManager != null) {
                        try {
                            info = connectivityManager.getActiveNetworkInfo();
                        } catch (Exception e) {
                            Logger.log("NetworkUtils", e.getMessage());
                        }
                    }
                    // Only a CONNECTED network counts. A network still connecting, a failed
                    // lookup, or an unlisted type such as VPN leaves 0 and is reported as lost.
                    if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                        int type = info.getType();
                        if (type == ConnectivityManager.TYPE_WIFI) {
                            networkType = 2;
                        } else if (type == ConnectivityManager.TYPE_MOBILE) {
                            networkType = 1;
                        } else if (type == ConnectivityManager.TYPE_BLUETOOTH) {
                            networkType = 3;
                        } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                            networkType = 4;
                        } else if (type == ConnectivityManager.TYPE_MOBILE_DUN) {
                            networkType = 5;
                        }
                    }
                }
                NetworkMonitor monitor = NetworkMonitor.this;
                // An exception from a listener is swallowed, which also ends the loop, so the
                // listeners after it miss that broadcast.
                try {
                    for (NetworkListener listener : (CopyOnWriteArrayList<NetworkListener>) monitor.listeners) {
                        if (listener == null) {
                            continue;
                        }
                        if (networkType == 0) {
                            listener.onNetworkLost();
                            continue;
                        }
                        listener.onNetworkChanged(networkType);
                    }
                } catch (Exception unused) {
                }
            }
        }
    }

    public final void addListener(NetworkListener listener) {
        if (listener == null) {
            return;
        }
        // A failed registration leaves registered false, so the next call tries again; the
        // listener is added either way.
        if (!this.registered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                this.context.registerReceiver(this.receiver, intentFilter);
                this.registered = true;
            } catch (Exception unused) {
            }
        }
        CopyOnWriteArrayList copyOnWriteArrayList = this.listeners;
        if (copyOnWriteArrayList.contains(listener)) {
            return;
        }
        copyOnWriteArrayList.add(listener);
    }

    /**
     * Created when the class loads. NetworkLocator sets its context before adding itself.
     */
    public static final NetworkMonitor INSTANCE = new NetworkMonitor();
}
