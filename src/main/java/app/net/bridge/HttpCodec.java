package app.net.bridge;

import app.io.Sink;
import app.net.http.Request;
import app.net.http.Response;
import app.net.stream.ConnectionException;
import app.net.stream.StreamException;

import java.net.ProtocolException;

/**
 * Writes one request and reads its response over a connection.
 */
public interface HttpCodec {
    void cancel();

    Sink createRequestBody(Request request, long contentLength);

    void flushRequest();

    RealResponseBody openResponseBody(Response response);

    /**
     * Fails with StreamException or ProtocolException when the headers can't be read.
     */
    Response.Builder readResponseHeaders(boolean expectedLength) throws StreamException, ProtocolException;

    void setUp();

    void writeRequestHeaders(Request request) throws ConnectionException;
}
