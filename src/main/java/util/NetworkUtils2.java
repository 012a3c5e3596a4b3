package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Network state shared by the HTTP DNS client: the current network name and the state of the
 * network callback registration (0 none, 1 registering, 5 failed).
 */
public final class NetworkUtils2 {
    public static final AtomicReference<String> networkName = new AtomicReference<>("");
    public static final AtomicInteger registerState = new AtomicInteger(0);

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static void prepare(Context context) {
        registerState.set(1);
    }
}
