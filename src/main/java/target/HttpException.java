/*
 * IOException raised when an HTTP DNS request can't be built, sent or read.
 */
package target;

import java.io.IOException;

public final class HttpException extends IOException {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
