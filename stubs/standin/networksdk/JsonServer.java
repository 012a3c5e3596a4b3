package standin.networksdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the network SDK's server stand-ins: an HTTP server on the loopback address that takes
 * a JSON POST at one path, answers with JSON and keeps every request body it received.
 */
public abstract class JsonServer {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final String path;
    private HttpServer server;

    protected JsonServer(String path) {
        this.path = path;
    }

    /** The answer to one request; from is the caller's address. */
    protected abstract JSONObject answer(JSONObject request, InetSocketAddress from) throws JSONException;

    /** Starts on a free loopback port and returns the URL to point the SDK at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(body);
        int status = 405;
        String reply = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                reply = answer(new JSONObject(body), exchange.getRemoteAddress()).toString();
                status = 200;
            } catch (JSONException e) {
                status = 400;
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
