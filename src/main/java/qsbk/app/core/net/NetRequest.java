package qsbk.app.core.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.provider.UserInfoProviderHelper;

/**
 * The app's request queue (Volley on the shared OkHttpClient) and the {@link Callback} style of
 * request. The last argument of get/post turns on the queue's retry after a timeout.
 */
public class NetRequest {
    public static final String HEADER_TOKEN = "token";
    /**
     * The salt of the live websocket addresses. The first commit does not hold the original value.
     */
    private static final String LIVE_SALT = "qsbk.app.live";

    private static NetRequest sInstance;

    private RequestQueue mRequestQueue;

    public static synchronized NetRequest getInstance() {
        if (sInstance == null) {
            sInstance = new NetRequest();
        }
        return sInstance;
    }

    synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new NoCache(), new OkHttpNetwork());
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public JsonObjectRequest get(String url, Callback callback) {
        return get(url, callback, null, false);
    }

    public JsonObjectRequest get(String url, Callback callback, String tag, boolean retry) {
        return request(0, url, callback, tag, retry);
    }

    public JsonObjectRequest post(String url, Callback callback) {
        return post(url, callback, null, false);
    }

    public JsonObjectRequest post(String url, Callback callback, String tag, boolean retry) {
        return request(1, url, callback, tag, retry);
    }

    private JsonObjectRequest request(int method, String url, Callback callback, String tag, boolean retry) {
        return NetworkRequestBuilder.url(url)
                .method(method)
                .tag(tag)
                .retry(retry)
                .isSilent(true)
                .params(callback::getParams)
                .onPreExecute(callback::onPreExecute)
                .onSuccess((NetworkRequestBuilder.OnSuccess) callback::onSuccess)
                .onFailed(callback::onFailed)
                .onFinished(callback::onFinished)
                .request();
    }

    /**
     * Headers of every API request: the signed-in user's token.
     */
    static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = UserInfoProviderHelper.getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put(HEADER_TOKEN, token);
        }
        return headers;
    }

    /**
     * Headers for a web page: the API headers, for the app's own hosts only.
     */
    public static Map<String, String> getDefaultWebHeaders(String url) {
        return UrlSwitcher.isSupportedHost(url) ? getDefaultHeaders() : new HashMap<>();
    }

    public static String getLiveSalt() {
        return LIVE_SALT;
    }

    /**
     * The uri with the params as its query (method 0, GET, is the one callers use) and a "sign"
     * param: the MD5 of the params sorted by key as "k=v&" pairs, followed by the salt.
     */
    public static String convertParams(String uri, Map<String, String> params, int method, String salt) {
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() != null) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
                plain.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((plain + salt).getBytes(StandardCharsets.UTF_8));
            builder.appendQueryParameter("sign", String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return builder.build().toString();
    }
}
