/*
 * Stand-in for the family-care backend (https://guard-parent-{prd,pre,test}.example, base path
 * /phone/guard/parent), which cannot be reached. A small HTTPS server on loopback only, with a
 * self-signed test certificate made at start by the JDK's keytool (names: the three hosts and
 * 127.0.0.1). It keeps accounts, roles, children, push ids and an animation catalogue read from a
 * JSON data file, answers from that state in the envelope {code, success, msg, data}, and records
 * every request with its headers.
 *
 * Data file:
 * {"accounts": [{"openId": "o1", "token": "t1", "account": "parent1", "role": "parent",
 *                "accessRequired": true,
 *                "children": [{"account": "c1", "nickName": "A", "gender": "m", "useStatus": 1,
 *                              "isLogin": true, "lastStatus": 2, "deviceType": "phone", "order": 1}],
 *                "codes": {"/v2/account/access": [1000003018]}}],
 *  "animations": [{"deviceType": "phone", "gender": "m", "measurement": "2*2", "status": 1,
 *                  "size": 1.5, "url": "https://...", "fileName": "phone_boy_1"}]}
 *
 * Rules: every call needs the headers token and openId of one account (else code 1000000401).
 * A path in the caller's codes answers the next code of its list (data null) instead of the rules
 * below, until the list is used up.
 * GET  /account/role?openId=   {role, hasChildren} of that openId (else 1000000404).
 * POST /v2/account/access      registers {pushId, pushChannel} for the caller, answers {account}.
 * GET  /widget/childList       the caller's children; 1000005009 while accessRequired and no push
 *                              id is registered yet (the device has not asked for access).
 * POST /push/receive/confirm   records {messageId}.
 * POST /v3/animation           catalogue entries of {deviceType, role (gender), measurement} whose
 *                              status is in {status: [...]}, as [{size, url, status, fileName}].
 *
 * A run or test: new FamilyCareBackend(dataFile).start(port) (443 for a run, which the HTTP-DNS
 * stand-in points the hosts at); trust the certificate with trustStoreFile() (PKCS12, password
 * trustStorePassword(), for javax.net.ssl.trustStore) or sslContextForClients().
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Runs a loopback HTTPS server over the accounts and animation entries read from the data file.
 * start creates a key pair with keytool in a temp directory the first time it is called on an
 * instance, and any later start reuses it; the trust store holds only that certificate. Every
 * request under BASE_PATH is recorded, with its headers in a case-insensitive map, and then
 * answered under the instance lock. Account state such as registered push ids and the per-path
 * code lists therefore changes one request at a time. A method and path pair outside the five
 * listed ones gets HTTP 404 in the same envelope.
 */
public final class FamilyCareBackend {
    public static final String BASE_PATH = "/phone/guard/parent";
    public static final String[] HOSTS = {
            "guard-parent-prd.example", "guard-parent-pre.example", "guard-parent-test.example"};

    /** One request as it arrived. Header names are matched without regard to case. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        RecordedRequest(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " headers=" + headers + " body=" + body;
        }
    }

    static final class Child {
        String account;
        String nickName;
        String gender;
        int useStatus;
        boolean isLogin;
        int lastStatus;
        String deviceType;
        int order;
    }

    static final class Account {
        String openId;
        String token;
        String account;
        String role;
        Boolean accessRequired;
        List<Child> children;
        Map<String, List<Integer>> codes;
        String pushId;
        String pushChannel;
    }

    static final class Animation {
        String deviceType;
        String gender;
        String measurement;
        int status;
        double size;
        String url;
        String fileName;
    }

    static final class Data {
        List<Account> accounts;
        List<Animation> animations;
    }

    private final Gson mGson = new Gson();
    private final Data mData;
    private final List<RecordedRequest> mRequests = new CopyOnWriteArrayList<>();
    private final List<String> mConfirmedMessages = new CopyOnWriteArrayList<>();
    private final String mPassword = "standin-backend";
    private File mKeyStore;
    private File mTrustStore;
    private HttpsServer mServer;
    private ExecutorService mExecutor;

    public FamilyCareBackend(File dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            Data data = mGson.fromJson(reader, Data.class);
            mData = data == null ? new Data() : data;
        }
        if (mData.accounts == null) {
            mData.accounts = new ArrayList<>();
        }
        if (mData.animations == null) {
            mData.animations = new ArrayList<>();
        }
    }

    /** Listens on 127.0.0.1:port (0 picks a free port). */
    public synchronized FamilyCareBackend start(int port) throws Exception {
        makeCertificate();
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(load(mKeyStore), mPassword.toCharArray());
        serverContext.init(kmf.getKeyManagers(), null, null);
        mServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        mServer.createContext(BASE_PATH + "/", this::handle);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.start();
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public List<RecordedRequest> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** Requests whose path ends with the given endpoint, for example "/account/role". */
    public List<RecordedRequest> getRequests(String endpoint) {
        List<RecordedRequest> list = new ArrayList<>();
        for (RecordedRequest request : mRequests) {
            if (request.path.equals(BASE_PATH + endpoint)) {
                list.add(request);
            }
        }
        return list;
    }

    public List<String> getConfirmedMessages() {
        return new ArrayList<>(mConfirmedMessages);
    }

    /** The push id registered by the account with this openId, or null. */
    public synchronized String getPushId(String openId) {
        Account account = byOpenId(openId);
        return account == null ? null : account.pushId;
    }

    public File trustStoreFile() {
        return mTrustStore;
    }

    public String trustStorePassword() {
        return mPassword;
    }

    /** A trust manager that trusts only this stand-in's certificate. */
    public X509TrustManager trustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(load(mTrustStore));
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    public SSLContext sslContextForClients() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager()}, null);
        return context;
    }

    private void makeCertificate() throws Exception {
        if (mKeyStore != null) {
            return;
        }
        File dir = Files.createTempDirectory("standin-backend").toFile();
        mKeyStore = new File(dir, "backend.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append("dns:").append(host).append(',');
        }
        san.append("ip:127.0.0.1");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(),
                "-keystore", mKeyStore.getPath(), "-storetype", "PKCS12",
                "-storepass", mPassword, "-keypass", mPassword)
                .redirectErrorStream(true).start();
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
        Certificate certificate = load(mKeyStore).getCertificate("backend");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", certificate);
        mTrustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(mTrustStore)) {
            trust.store(out, mPassword.toCharArray());
        }
    }

    private KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, mPassword.toCharArray());
        }
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey(), String.join(",", entry.getValue()));
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        mRequests.add(new RecordedRequest(exchange.getRequestMethod(), path, query,
                Collections.unmodifiableMap(headers), body));
        Map<String, Object> envelope;
        int status = 200;
        synchronized (this) {
            envelope = answer(exchange.getRequestMethod(), path.substring(BASE_PATH.length()), query, headers, body);
        }
        if (envelope == null) {
            status = 404;
            envelope = envelope(404, "no such endpoint", null);
        }
        byte[] bytes = mGson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String method, String endpoint, String query,
                                       Map<String, String> headers, String body) {
        boolean get = "GET".equals(method);
        boolean post = "POST".equals(method);
        if (!(get && (endpoint.equals("/account/role") || endpoint.equals("/widget/childList")))
                && !(post && (endpoint.equals("/v2/account/access") || endpoint.equals("/push/receive/confirm")
                || endpoint.equals("/v3/animation")))) {
            return null;
        }
        Account caller = byOpenId(headers.get("openId"));
        if (caller == null || caller.token == null || !caller.token.equals(headers.get("token"))) {
            return envelope(1000000401, "token invalid", null);
        }
        List<Integer> codes = caller.codes == null ? null : caller.codes.get(endpoint);
        if (codes != null && !codes.isEmpty()) {
            int code = codes.remove(0);
            return envelope(code, "code " + code + " from the data", null);
        }
        JsonObject json = post && !body.isEmpty() ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        switch (endpoint) {
            case "/account/role": {
                Account account = byOpenId(queryParam(query, "openId"));
                if (account == null) {
                    return envelope(1000000404, "account not found", null);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("role", account.role);
                data.put("hasChildren", account.children != null && !account.children.isEmpty());
                return envelope(0, "success", data);
            }
            case "/v2/account/access": {
                caller.pushId = string(json, "pushId");
                caller.pushChannel = string(json, "pushChannel");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("account", caller.account);
                return envelope(0, "success", data);
            }
            case "/widget/childList": {
                if ((caller.accessRequired == null || caller.accessRequired) && caller.pushId == null) {
                    return envelope(1000005009, "device has not accessed", null);
                }
                return envelope(0, "success", caller.children == null ? new ArrayList<>() : caller.children);
            }
            case "/push/receive/confirm": {
                mConfirmedMessages.add(string(json, "messageId"));
                return envelope(0, "success", null);
            }
            default: {
                List<Integer> wanted = new ArrayList<>();
                if (json.has("status") && json.get("status").isJsonArray()) {
                    json.getAsJsonArray("status").forEach(e -> wanted.add(e.getAsInt()));
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Animation animation : mData.animations) {
                    if (same(animation.deviceType, string(json, "deviceType"))
                            && same(animation.gender, string(json, "role"))
                            && same(animation.measurement, string(json, "measurement"))
                            && wanted.contains(animation.status)) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("size", animation.size);
                        item.put("url", animation.url);
                        item.put("status", animation.status);
                        item.put("fileName", animation.fileName);
                        list.add(item);
                    }
                }
                return envelope(0, "success", list);
            }
        }
    }

    private Account byOpenId(String openId) {
        if (openId == null) {
            return null;
        }
        for (Account account : mData.accounts) {
            if (openId.equals(account.openId)) {
                return account;
            }
        }
        return null;
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static String queryParam(String query, String key) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("success", code == 0);
        envelope.put("msg", msg);
        envelope.put("data", data);
        return envelope;
    }
}
