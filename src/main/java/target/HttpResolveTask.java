/*
 * Builds one signed resolve request for the target's current host and server, applies the optional
 * TLS socket factory and hostname verifier to HTTPS connections, and returns the status code and
 * body. Any failure before a status code arrives is thrown as HttpException. A failure while
 * reading the body is stored in the returned response instead, so callers must check both code and
 * exception.
 */
package target;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import app.dns.DnsConfig;

/**
 * Asks the current HTTP DNS server of the target for its host:
 * GET {scheme}://{serverIp}/v1/resolve?host=H&account=A&t=T&sign=S, where S is the hex
 * HMAC-SHA256 of "H|T" keyed with the config's secret. A 200 answer's body is
 * {"host": H, "ips": [..], "ttl": n}.
 */
public final class HttpResolveTask {
    public final HostTarget target;
    public final DnsConfig config;
    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;

    public HttpResolveTask(HostTarget target, DnsConfig config, SSLSocketFactory sslSocketFactory,
                           HostnameVerifier hostnameVerifier) {
        this.target = target;
        this.config = config;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    public HttpResponse execute() throws HttpException {
        // Only a MultiHostTarget carries a server address; any other target gives null and fails
        // just below, before any request.
        String serverIp = target instanceof MultiHostTarget ? ((MultiHostTarget) target).getServerIp() : null;
        if (TextUtils.isEmpty(serverIp)) {
            throw new HttpException("no http dns server ip");
        }
        String host = target.getHost();
        HttpURLConnection connection;
        HttpResponse response = new HttpResponse();
        try {
            // Seconds since the epoch; the same string is both sent as t and signed, so the two
            // always match.
            String time = String.valueOf(System.currentTimeMillis() / 1000L);
            // config.scheme 2 selects https, any other value http; host and account are URL
            // encoded, while the hex sign needs no encoding.
            URL url = new URL((config.scheme == 2 ? "https" : "http") + "://" + serverIp + "/v1/resolve?host="
                    + URLEncoder.encode(host, "UTF-8") + "&account=" + URLEncoder.encode(config.accountId, "UTF-8")
                    + "&t=" + time + "&sign=" + sign(config.secret, host + "|" + time));
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }
            }
            // Both the connect and read phases give up after three seconds, and the catch below
            // turns that into an HttpException.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            response.code = connection.getResponseCode();
        } catch (Exception e) {
            throw new HttpException("request " + serverIp + " failed: " + e, e);
        }
        // Codes below 400 read the normal stream and others the error stream, which can be null;
        // then the loop stops at once and result becomes an empty string.
        try (InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            response.result = out.toString("UTF-8");
        } catch (IOException e) {
            response.exception = new HttpException("read answer failed: " + e, e);
        } finally {
            // Runs whether or not reading succeeded, so the connection is released before
            // returning.
            connection.disconnect();
        }
        return response;
    }

    /**
     * Returns lowercase hex, two digits per byte, so the 32-byte HMAC-SHA256 gives 64 characters;
     * a byte 0x0a appears as 0a.
     */
    public static String sign(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec((secret == null ? "" : secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
