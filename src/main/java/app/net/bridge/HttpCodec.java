package app.net.bridge;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;
import okio.Sink;

import java.net.ProtocolException;

/**
 * Wire-protocol operations for one HTTP exchange: write request headers, get a sink for the
 * request body, flush, read the response headers, open the response body, and cancel. setUp
 * carries no declared contract here, and readResponseHeaders may fail with a stream reset or
 * protocol error.
 */
public interface HttpCodec {
    void cancel();

    Sink createRequestBody(Request request, long contentLength);

    void flushRequest();

    RealResponseBody openResponseBody(Response response);

    /**
     * Fails with StreamResetException or ProtocolException when the headers can't be read.
     */
    Response.Builder readResponseHeaders(boolean expectedLength) throws StreamResetException, ProtocolException;

    void setUp();

    void writeRequestHeaders(Request request) throws ConnectionShutdownException;
}
