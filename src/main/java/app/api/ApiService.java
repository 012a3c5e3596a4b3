package app.api;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Fetches a file by its full URL. The body is streamed; a null range sends no Range header.
 */
public interface ApiService {
    @Streaming
    @GET
    Observable<Response<ResponseBody>> download(@Header("Range") String range, @Url String url);
}
