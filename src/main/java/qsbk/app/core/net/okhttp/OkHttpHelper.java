package qsbk.app.core.net.okhttp;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttpClient, shared by every HTTP and websocket request.
 * When the system property {@code qsbk.backend} is set (e.g. "http://127.0.0.1:8080"), requests to
 * hosts ending in ".example" go to that scheme, host and port instead, with path and query kept and
 * the original host in header "X-Original-Host".
 */
public class OkHttpHelper {
    public static final String BACKEND_PROPERTY = "qsbk.backend";
    public static final String HEADER_ORIGINAL_HOST = "X-Original-Host";

    private static OkHttpClient sOkHttpClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(chain -> chain.proceed(redirectToBackend(chain.request())))
                    .build();
        }
        return sOkHttpClient;
    }

    private static Request redirectToBackend(Request request) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        HttpUrl url = request.url();
        if (TextUtils.isEmpty(backend) || !url.host().endsWith(".example")) {
            return request;
        }
        HttpUrl target = HttpUrl.get(backend);
        return request.newBuilder()
                .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                .header(HEADER_ORIGINAL_HOST, url.host())
                .build();
    }
}
