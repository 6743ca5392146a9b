/*
 * Collects a URL, method, params and callbacks, then turns them into one Volley request in
 * request(). That call merges the fixed params with the inject listener's, puts them in the query
 * for GET or in a form body otherwise, sets the retry policy, ties the request to a lifecycle if
 * one was given, runs onPreExecute and then queues the request or posts a no-network failure.
 * Answers come back through deliverSuccess or deliverError, which end in deliverFailure or finish.
 * mRequest holds the request last built and is what cancel and the cancelled check act on.
 */
package qsbk.app.core.net;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import qsbk.app.core.R;
import qsbk.app.core.ext.CommonExt;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;

/**
 * Fluent HTTP request: {@code NetworkRequestBuilder.url(u).method(1).param(k, v).onSuccess(..).request()}.
 * Method 0 sends the params as the query of a GET, 1 as a form POST. Callbacks run on the main
 * thread: onPreExecute before sending; onSuccess when the answer has "err" 0 (or none); onFailed with
 * the server's err/err_msg, the HTTP status, or {@link NetRequestBuilderExtKt#ERR_CODE_NO_NETWORK}
 * when offline or unreachable; then onFinished. A request bound to a lifecycle is cancelled when it
 * is destroyed, and a cancelled request calls nothing. Unless silent, a failure message is toasted.
 */
public class NetworkRequestBuilder {
    private static final String TAG = "NetworkRequestBuilder";
    /**
     * The offline failure is posted through this main-looper handler, so its callbacks run on the
     * main thread after request() has returned.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mUrl;
    /**
     * Defaults to 0, Volley's GET; 1 is POST.
     */
    private int mMethod;
    /**
     * A later put of the same key replaces the earlier one; null values are kept here but dropped
     * when the request is built.
     */
    private final Map<String, String> mParams = new HashMap<>();
    private InjectParamListener mInjectParamListener;
    private String mTag;
    private String mKey;
    /**
     * False by default, so failures are toasted unless isSilent(true) is set, as NetRequest does.
     */
    private boolean mIsSilent;
    private boolean mRetry;
    private LifecycleOwner mLifecycleOwner;
    private LifecycleEventObserver mLifecycleObserver;
    private OnPreExecute mOnPreExecute;
    private OnSuccess mOnSuccess;
    private OnSuccessCallback mOnSuccessCallback;
    private OnFailed mOnFailed;
    private OnFinished mOnFinished;
    /**
     * Set by request() before any answer can arrive, and read by cancel() and deliverFailure().
     */
    private JsonObjectRequest mRequest;

    private NetworkRequestBuilder(String url) {
        mUrl = url;
    }

    public static NetworkRequestBuilder url(String url) {
        return new NetworkRequestBuilder(url);
    }

    public NetworkRequestBuilder method(int method) {
        mMethod = method;
        return this;
    }

    public NetworkRequestBuilder param(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public NetworkRequestBuilder params(String key, String value) {
        return param(key, value);
    }

    public NetworkRequestBuilder params(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    /**
     * The listener is asked for its params when the request is sent.
     */
    public NetworkRequestBuilder params(InjectParamListener listener) {
        // One listener is held; setting another replaces it.
        mInjectParamListener = listener;
        return this;
    }

    public NetworkRequestBuilder tag(String tag) {
        mTag = tag;
        return this;
    }

    /**
     * The key under which the Kotlin adapters (requestCoroutine, requestRx) read their data.
     */
    public NetworkRequestBuilder key(String key) {
        mKey = key;
        return this;
    }

    public String getKey() {
        return mKey;
    }

    public NetworkRequestBuilder isSilent(boolean isSilent) {
        mIsSilent = isSilent;
        return this;
    }

    /**
     * With true the retry policy allows Volley's default retry count after a timeout; NetRequest
     * passes its flag through here.
     */
    NetworkRequestBuilder retry(boolean retry) {
        mRetry = retry;
        return this;
    }

    public NetworkRequestBuilder lifecycle(LifecycleOwner owner) {
        mLifecycleOwner = owner;
        return this;
    }

    public NetworkRequestBuilder onPreExecute(OnPreExecute onPreExecute) {
        mOnPreExecute = onPreExecute;
        return this;
    }

    public NetworkRequestBuilder onSuccess(OnSuccess onSuccess) {
        // This slot is shared with the Function1 form, so whichever is set last wins; the
        // BaseResponse form has its own slot.
        mOnSuccess = onSuccess;
        return this;
    }

    public NetworkRequestBuilder onSuccess(OnSuccessCallback onSuccess) {
        mOnSuccessCallback = onSuccess;
        return this;
    }

    /**
     * For Kotlin lambdas, which would otherwise match both SAM forms above.
     */
    public NetworkRequestBuilder onSuccess(Function1<? super JSONObject, Unit> onSuccess) {
        mOnSuccess = onSuccess::invoke;
        return this;
    }

    public NetworkRequestBuilder onFailed(OnFailed onFailed) {
        mOnFailed = onFailed;
        return this;
    }

    public NetworkRequestBuilder onFinished(OnFinished onFinished) {
        mOnFinished = onFinished;
        return this;
    }

    public JsonObjectRequest request() {
        // Fixed params go in first and injected ones second, so on a shared key the injected value
        // wins: param("page","1") with injected {page=2} sends page=2.
        final Map<String, String> params = new HashMap<>();
        putParams(params, mParams);
        if (mInjectParamListener != null) {
            putParams(params, mInjectParamListener.injectParams());
        }
        // Any method other than GET leaves the URL as given and sends the params in the body.
        final boolean isGet = mMethod == com.android.volley.Request.Method.GET;
        String url = isGet ? appendQuery(Uri.parse(mUrl).buildUpon(), params).build().toString() : mUrl;
        mRequest = new JsonObjectRequest(mMethod, url, (JSONObject) null, this::deliverSuccess, this::deliverError) {
            @Override
            public Map<String, String> getHeaders() {
                // Read when the network layer builds the call, so the token in effect at send time
                // is used.
                return NetRequest.getDefaultHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                // The same params as a form body, e.g. {a="1", b="x y"} gives "a=1&b=x%20y"; with
                // no params the encoded query is null and the body is empty.
                String body = appendQuery(new Uri.Builder(), params).build().getEncodedQuery();
                return body == null ? new byte[0] : body.getBytes();
            }
        };
        mRequest.setTag(mTag);
        mRequest.setShouldCache(false);
        // Volley's defaults give a timeout of 2500 × 4 = 10000 ms, one retry when mRetry is set
        // and none otherwise, and a backoff multiplier of 1.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS * 4,
                mRetry ? DefaultRetryPolicy.DEFAULT_MAX_RETRIES : 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (mLifecycleOwner != null) {
            // An owner already destroyed gets back a cancelled request that is never queued and
            // runs no callback, not even onPreExecute or onFinished.
            if (mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                mRequest.cancel();
                return mRequest;
            }
            // Cancelling on destroy keeps callbacks from reaching a destroyed owner; cancel() also
            // removes this observer.
            mLifecycleObserver = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    cancel();
                }
            };
            mLifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
        }
        if (mOnPreExecute != null) {
            // Runs synchronously on the thread that called request(), before the network check.
            mOnPreExecute.call();
        }
        if (!CommonExt.isNetworkConnected(AppUtils.getInstance().getAppContext())) {
            // Offline, the request is never queued; the posted failure still runs onFailed and
            // onFinished unless the request is cancelled before it runs.
            MAIN_HANDLER.post(() -> deliverFailure(NetRequestBuilderExtKt.ERR_CODE_NO_NETWORK, AppUtils.getString(R.string.net_error)));
        } else {
            LogUtils.d(TAG, "request %s %s", isGet ? "GET" : "POST", url);
            NetRequest.getInstance().getRequestQueue().add(mRequest);
        }
        return mRequest;
    }

    public void cancel() {
        // mRequest is null until request() has run; cancelling then only drops the lifecycle
        // observer.
        if (mRequest != null) {
            mRequest.cancel();
        }
        removeLifecycleObserver();
    }

    private void deliverSuccess(JSONObject response) {
        // optInt gives 0 when "err" is absent, so such an answer counts as success;
        // {"err":-1,"err_msg":"x"} gives onFailed(-1, "x").
        int err = response.optInt("err");
        if (err != 0) {
            deliverFailure(err, response.optString("err_msg"));
            return;
        }
        // If both success forms are set, both run, the JSON one first.
        if (mOnSuccess != null) {
            mOnSuccess.call(response);
        }
        if (mOnSuccessCallback != null) {
            mOnSuccessCallback.run(new BaseResponse(response));
        }
        finish();
    }

    /**
     * An error answer that carries err/err_msg reports those; otherwise the HTTP status, or the
     * no-network code when nothing came back.
     */
    private void deliverError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (error instanceof ParseError) {
            deliverFailure(NetRequestBuilderExtKt.ERR_CODE_UNKNOWN_EXCEPTION, error.getMessage());
        } else if (response == null) {
            deliverFailure(NetRequestBuilderExtKt.ERR_CODE_NO_NETWORK, AppUtils.getString(R.string.net_error));
        } else {
            JSONObject json = null;
            try {
                json = new JSONObject(new String(response.data));
            } catch (Exception e) {
                // not a JSON answer
            }
            // A 500 with {"err":-101,"err_msg":"x"} gives onFailed(-101, "x"); a 404 HTML page, or
            // JSON whose err is 0 or absent, gives onFailed(404, "HTTP 404").
            if (json != null && json.optInt("err") != 0) {
                deliverFailure(json.optInt("err"), json.optString("err_msg"));
            } else {
                deliverFailure(response.statusCode, "HTTP " + response.statusCode);
            }
        }
    }

    private void deliverFailure(int code, String msg) {
        // A cancelled request reports nothing: no toast, onFailed or onFinished.
        if (mRequest.isCanceled()) {
            return;
        }
        LogUtils.w(TAG, "request %s failed: %d %s", mUrl, code, msg);
        if (!mIsSilent) {
            ToastUtil.Short(msg);
        }
        if (mOnFailed != null) {
            mOnFailed.call(code, msg);
        }
        finish();
    }

    private void finish() {
        // The observer goes before onFinished so a later destroy cannot cancel a finished request.
        removeLifecycleObserver();
        if (mOnFinished != null) {
            mOnFinished.call();
        }
    }

    private void removeLifecycleObserver() {
        // The observer is only set when an owner was given, so mLifecycleOwner is non-null here;
        // nulling it makes a second call do nothing.
        if (mLifecycleObserver != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
            mLifecycleObserver = null;
        }
    }

    private static void putParams(Map<String, String> target, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null key or value are skipped; a later map overwrites an earlier one
            // on the same key.
            if (e.getKey() != null && e.getValue() != null) {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    private static Uri.Builder appendQuery(Uri.Builder builder, Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder;
    }

    public interface InjectParamListener {
        Map<String, String> injectParams();
    }

    public interface OnPreExecute {
        void call();
    }

    public interface OnSuccess {
        void call(JSONObject response);
    }

    public interface OnSuccessCallback {
        void run(BaseResponse response);

        /** The form that Java callers call. */
        default void call(BaseResponse response) {
            // deliverSuccess calls run directly, so implementing run is enough.
            run(response);
        }
    }

    public interface OnFailed {
        void call(int code, String msg);
    }

    /**
     * The {@link OnFailed} form that Java callers implement through run.
     */
    public interface OnFailedCallback extends OnFailed {
        void run(int code, String msg);

        @Override
        default void call(int code, String msg) {
            // Lambdas typed as this interface implement run; the builder calls call, which
            // forwards here.
            run(code, msg);
        }
    }

    public interface OnFinished {
        void call();
    }

    /**
     * The {@link OnFinished} form that Java callers implement through run.
     */
    public interface OnFinishedCallback extends OnFinished {
        void run();

        @Override
        default void call() {
            run();
        }
    }
}
