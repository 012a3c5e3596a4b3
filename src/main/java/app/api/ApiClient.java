package app.api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Holds the Retrofit instance of the download service. It is built on first use of Holder, so
 * baseUrl must be set before that.
 */
public final class ApiClient {
    public static volatile String baseUrl;

    public static final class Holder {
        public static final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}
