/*
 * Supplies an OkHttp interceptor that logs, under HttpClient's tag, each call's method, URL,
 * status code and elapsed milliseconds; a static enabled flag defaults to false.
 */
package app.network;

import com.tormedex.lib.utils.alog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Optional extra client setup: logs each request with its status and time.
 */
public class ClientFeature {

    public static boolean enabled = false;

    public static Interceptor create() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long start = System.currentTimeMillis();
                // The time spans everything later in the chain; if proceed throws, the exception
                // passes up and nothing is logged.
                Response response = chain.proceed(request);
                alog.print(HttpClient.TAG, request.method() + " " + request.url() + " -> " + response.code()
                        + " in " + (System.currentTimeMillis() - start) + " ms");
                return response;
            }
        };
    }
}
