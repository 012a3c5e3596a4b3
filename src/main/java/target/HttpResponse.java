/*
 * Status code, body text and any read failure of one HTTP DNS request.
 */
package target;

public final class HttpResponse {
    public int code;
    public String result;
    public HttpException exception;
}
