/*
 * Implements an OkHttp interceptor that completes a caller's request before it goes on down the
 * chain. It fills in body headers, Host, Connection, Accept-Encoding, Cookie and User-Agent when
 * the caller left them out. For hosts matching the HTTP DNS options' domain white list it also
 * adds Base64 Package-Name and Package-Version headers. Once the chain returns, it stores any
 * response cookies in the jar, puts the caller's original request back on the response, and unzips
 * the body when it asked for gzip on its own.
 */
package app.net.bridge;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.dnsconfig.HttpDnsOptions;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import sdk.NetworkSdkContext;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BridgeInterceptor implements Interceptor {
    /**
     * Supplies cookies for each outgoing request and receives the cookies parsed from each
     * response.
     */
    public final CookieJar cookieJar;

    public BridgeInterceptor(CookieJar clientConfig) {
        this.cookieJar = clientConfig;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        boolean transparentGzip;
        Headers headers;
        Request request = chain.request();
        request.getClass();
        Request.Builder requestBuilder = request.newBuilder();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                requestBuilder.header("Content-Type", contentType.toString());
            }
            long contentLength = requestBody.contentLength();
            // A known length sets Content-Length and drops chunking; -1 means unknown, so the body
            // is sent chunked without a length.
            if (contentLength != -1) {
                requestBuilder.header("Content-Length", Long.toString(contentLength));
                requestBuilder.removeHeader("Transfer-Encoding");
            } else {
                requestBuilder.header("Transfer-Encoding", "chunked");
                requestBuilder.removeHeader("Content-Length");
            }
        }
        Headers headers2 = request.headers();
        HttpUrl url = request.url();
        if (headers2.get("Host") == null) {
            requestBuilder.header("Host", hostHeader(url));
        }
        if (headers2.get("Connection") == null) {
            requestBuilder.header("Connection", "Keep-Alive");
        }
        // Gzip is requested here only when the caller set neither Accept-Encoding nor Range,
        // because only then can this interceptor itself unzip the whole body; a caller who chose
        // an encoding gets the raw bytes.
        if (headers2.get("Accept-Encoding") != null || headers2.get("Range") != null) {
            transparentGzip = false;
        } else {
            transparentGzip = true;
            requestBuilder.header("Accept-Encoding", "gzip");
        }
        CookieJar clientConfig = cookieJar;
        // Cookies are joined into one header, e.g. two cookies a=1 and b=2 give "a=1; b=2".
        List emptyList = clientConfig.loadForRequest(url);
        if (!emptyList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = emptyList.size();
            int i = 0;
            while (true) {
                headers = headers2;
                if (i >= size) {
                    break;
                }
                if (i > 0) {
                    sb.append("; ");
                }
                Cookie cookie = (Cookie) emptyList.get(i);
                sb.append(cookie.name());
                sb.append('=');
                sb.append(cookie.value());
                i++;
                headers2 = headers;
            }
            requestBuilder.header("Cookie", sb.toString());
        } else {
            headers = headers2;
        }
        if (headers.get("User-Agent") == null) {
            requestBuilder.header("User-Agent", "okhttp/${okhttp-4.3.36}");
        }
        // Iterates over a copy of the shared white list, so concurrent edits to it do not affect
        // this check.
        CopyOnWriteArrayList whiteList = HttpDnsOptions.getInstance().domainWhiteList;
        CopyOnWriteArrayList whiteListCopy = new CopyOnWriteArrayList(whiteList);
        String host = url.host();
        Boolean inWhiteList;
        // Package headers are only sent to hosts matching the domain white list
        if (whiteListCopy.size() != 0 && !TextUtils.isEmpty(host)) {
            Iterator it = whiteListCopy.iterator();
            while (true) {
                if (!it.hasNext()) {
                    inWhiteList = Boolean.FALSE;
                    break;
                } else if (host.contains((String) it.next())) {
                    inWhiteList = Boolean.TRUE;
                    break;
                }
            }
        } else {
            inWhiteList = Boolean.FALSE;
        }
        if (inWhiteList.booleanValue()) {
            if (headers.get("Package-Name") == null) {
                // The package name is read from the app context once and cached in
                // NetworkSdkContext; without a context the header is skipped.
                if (NetworkSdkContext.packageName == null) {
                    Context context = NetworkSdkContext.appContext;
                    if (context != null) {
                        NetworkSdkContext.packageName = context.getPackageName();
                    }
                }
                String str = NetworkSdkContext.packageName;
                if (str != null) {
                    if (str == null) {
                        Context context = NetworkSdkContext.appContext;
                        if (context != null) {
                            NetworkSdkContext.packageName = context.getPackageName();
                        }
                    }
                    // Flags 11 are Base64 URL_SAFE, NO_WRAP and NO_PADDING combined (8 + 2 + 1),
                    // giving a single-line value with no "=" padding that is legal in a header.
                    requestBuilder.header("Package-Name", Base64.encodeToString(NetworkSdkContext.packageName.getBytes(), 11));
                }
            }
            if (headers.get("Package-Version") == null) {
                if (NetworkSdkContext.packageVersion == null) {
                    Context context = NetworkSdkContext.appContext;
                    if (context != null) {
                        // Cached as the decimal string of the app's version code, then
                        // Base64-encoded like the package name.
                        NetworkSdkContext.packageVersion = String.valueOf(NetworkSdkContext.getAppVersionCode(context));
                    }
                }
                String str2 = NetworkSdkContext.packageVersion;
                if (str2 != null) {
                    if (str2 == null) {
                        Context context = NetworkSdkContext.appContext;
                        if (context != null) {
                            NetworkSdkContext.packageVersion = String.valueOf(NetworkSdkContext.getAppVersionCode(context));
                        }
                    }
                    requestBuilder.header("Package-Version", Base64.encodeToString(NetworkSdkContext.packageVersion.getBytes(), 11));
                }
            }
        }
        Request build = requestBuilder.build();
        Response networkResponse = chain.proceed(build);
        Headers responseHeaders = networkResponse.headers();
        // Response cookies are saved to the jar together with the original URL.
        if (clientConfig != CookieJar.NO_COOKIES) {
            List<Cookie> cookies = Cookie.parseAll(url, responseHeaders);
            if (!cookies.isEmpty()) {
                clientConfig.saveFromResponse(url, cookies);
            }
        }
        Response.Builder builder = networkResponse.newBuilder();
        // The caller sees its own request on the response, not the one with the added headers.
        builder.request(request);
        // Unzips only when this interceptor added gzip, the server answered gzip, and hasBody says
        // a body exists.
        if (transparentGzip && "gzip".equalsIgnoreCase(networkResponse.header("Content-Encoding")) && hasBody(networkResponse)) {
            BufferedSource source = networkResponse.body().source();
            GzipSource gzipSource = new GzipSource(source);
            Headers.Builder strippedHeaders = responseHeaders.newBuilder();
            // Both headers describe the compressed bytes, so they are removed and the new body
            // reports length -1, i.e. unknown.
            strippedHeaders.removeAll("Content-Encoding");
            strippedHeaders.removeAll("Content-Length");
            builder.headers(strippedHeaders.build());
            String contentType = networkResponse.header("Content-Type");
            builder.body(ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), -1L, Okio.buffer(gzipSource)));
        }
        return builder.build();
    }

    /** The Host header for url: the host, with the port when it is not the scheme's default. */
    public static String hostHeader(HttpUrl url) {
        // IPv6 literals get brackets, e.g. host ::1 on port 8080 gives "[::1]:8080", while https
        // on 443 gives just the host.
        String host = url.host().contains(":") ? "[" + url.host() + "]" : url.host();
        return url.port() != HttpUrl.defaultPort(url.scheme()) ? host + ":" + url.port() : host;
    }

    /** Whether the response has a body: not for HEAD, 1xx, 204 and 304, unless a length or chunking is given. */
    public static boolean hasBody(Response response) {
        if (response.request().method().equals("HEAD")) {
            return false;
        }
        int code = response.code();
        // Any code outside 100 to 199 other than 204 and 304 counts as having a body.
        if ((code < 100 || code >= 200) && code != 204 && code != 304) {
            return true;
        }
        String length = response.header("Content-Length");
        // For 1xx, 204 and 304 a body is assumed only if Content-Length is present and not "-1",
        // or the transfer is chunked; e.g. 304 with no length headers returns false.
        return (length != null && !length.equals("-1")) || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"));
    }
}
