/*
 * Holds one process-wide OkHttp client, which NetworkLocator creates lazily under this class's
 * lock.
 */
package app.sysinfo;

import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public static OkHttpClient client = null;
}
