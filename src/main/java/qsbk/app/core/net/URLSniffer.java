/*
 * Probes a URL with a plain OkHttp GET before showing it in a web view. When the probe answers
 * with a status from 200 to 399, the page is loaded into the view with the same headers, the view
 * is made visible and an optional callback is run. Any network failure, any other status, or any
 * exception while building the request destroys the view instead. All view work is posted to the
 * handler from AppUtils rather than done on OkHttp's callback thread.
 */
package qsbk.app.core.net;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.web.ui.QsbkWebView;

public class URLSniffer {
    private static final String TAG = "URLSniffer";

    public static void sniffer(final QsbkWebView webView, final String url) {
        sniffer(webView, url, null);
    }

    public static void sniffer(final QsbkWebView webView, final String url, Runnable successCallback) {
        try {
            // The same header map is used twice: entries with null values are skipped when
            // building the probe, but the full map is later handed to loadUrl.
            final Map headers = NetRequest.getDefaultWebHeaders(url);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .get();
            for (String k : (Set<String>) headers.keySet()) {
                String v = (String) headers.get(k);
                if (v != null) {
                    builder.addHeader(k, v);
                }
            }
            Request request = builder.build();
            OkHttpClient httpClient = OkHttpHelper.getOkHttpClient();
            Call call = httpClient.newCall(request);
            // enqueue returns at once, so sniffer never blocks, and the outcome is handled only in
            // the callbacks below.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String err = e.getMessage();
                    LogUtils.d(TAG, "url " + url + " sniffer onFailure:" + err);
                    QbStatService.onEvent(TAG, url, "onFailure", err);
                    postDestroy(webView, url);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    int code = response.code();
                    String message = response.message();
                    LogUtils.d(TAG, "url " + url + " sniffer onResponse code:" + code + ", message:" + message);
                    // Only the status matters here, so the body is closed unread to release the
                    // connection.
                    ResponseBody body = response.body();
                    if (body != null) {
                        body.close();
                    }
                    AppUtils.getInstance().getHandler().post(() -> {
                        // A null view also takes the else branch, where the status is recorded but
                        // nothing is destroyed. For example, 302 loads the page, while 404 or 500
                        // destroys the view.
                        if (webView != null && code >= 200 && code < 400) {
                            webView.loadUrl(url, headers);
                            VdsAgent.loadUrl((View) webView, url, headers);
                            webView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) webView, View.VISIBLE);
                            if (successCallback != null) {
                                successCallback.run();
                            }
                        } else {
                            QbStatService.onEvent(TAG, url, code, message);
                            if (webView != null) {
                                try {
                                    webView.onDestroy();
                                    webView.destroy();
                                } catch (Throwable e) {
                                    LogUtils.d(TAG, "url " + url + " sniffer webview destroy error", e);
                                }
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            // Catches errors raised before the call is queued, such as a URL OkHttp cannot parse,
            // and cleans up the same way as a network failure.
            LogUtils.d(TAG, "url " + url + " sniffer error", e);
            postDestroy(webView, url);
        }
    }

    /**
     * Calls onDestroy before destroy, and any throw from either is logged rather than propagated.
     */
    private static void postDestroy(QsbkWebView webView, String url) {
        AppUtils.getInstance().getHandler().post(() -> {
            try {
                webView.onDestroy();
                webView.destroy();
            } catch (Throwable error) {
                LogUtils.d(TAG, "url " + url + " sniffer webview destroy error", error);
            }
        });
    }
}
