/*
 * Carries each Volley request over the shared OkHttpClient, synchronously on Volley's network
 * thread, and maps the outcome back into Volley's types. Headers and body are copied into a
 * NetworkResponse, and status 400 and up becomes a ServerError holding it. Any I/O failure other
 * than a socket timeout becomes a NoConnectionError with no response.
 */
package qsbk.app.core.net.okhttp;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's network on the shared OkHttpClient, so Volley requests take the same backend setting.
 * Timeouts are retried as the request's retry policy allows; an HTTP error status is a ServerError
 * that keeps the answer.
 */
public class OkHttpNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // The loop repeats only after a socket timeout the retry policy accepts;
        // DefaultRetryPolicy throws the TimeoutError once attempts run out.
        while (true) {
            long start = SystemClock.elapsedRealtime();
            try (Response response = OkHttpHelper.getOkHttpClient().newCall(toOkHttpRequest(request)).execute()) {
                List<Header> headers = new ArrayList<>();
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                ResponseBody body = response.body();
                // The body is read before the try-with-resources block closes the response.
                NetworkResponse networkResponse = new NetworkResponse(response.code(), body == null ? new byte[0] : body.bytes(),
                        false, SystemClock.elapsedRealtime() - start, headers);
                if (response.code() >= 400) {
                    // The ServerError keeps the full answer so the err field or the status can be
                    // read from it.
                    throw new ServerError(networkResponse);
                }
                return networkResponse;
            } catch (SocketTimeoutException e) {
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
        }
    }

    private static okhttp3.Request toOkHttpRequest(Request<?> request) throws AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // getHeaders may throw AuthFailureError, hence the throws clause.
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        // Only POST gets a body; the OkHttp builder defaults to GET for any other method.
        if (request.getMethod() == Request.Method.POST) {
            byte[] body = request.getBody();
            builder.post(RequestBody.create(body == null ? new byte[0] : body, MediaType.parse(request.getBodyContentType())));
        }
        return builder.build();
    }
}
