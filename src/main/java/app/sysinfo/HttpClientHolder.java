package app.sysinfo;

import http.HttpClient;

/**
 * Holds the shared HttpClient. NetworkLocator creates and reads it only while synchronized on this
 * class.
 */
public final class HttpClientHolder {
    public static HttpClient client = null;
}
