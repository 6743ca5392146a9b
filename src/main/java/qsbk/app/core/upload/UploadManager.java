/*
 * Drives one upload per call through a chain of callbacks. newCall hands the task to the compress
 * interceptor, whose continuation fetches the token, and the token request's success callback
 * starts the HTTP post. Every outcome reaches the task's listener through failed or a posted
 * onSuccess on the main handler, and the request body posts progress as it is written. The
 * singleton keeps no per-task state; everything travels in the task.
 */
package qsbk.app.core.upload;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.utils.LogUtils;

/**
 * Uploads a file in three steps: the task's interceptors (an image is compressed), the app's
 * backend hands out the upload's token and address ("token", "upload_url"), and the file goes to
 * that address with the token and the task's params. The listener hears progress and the upload
 * service's answer on the main thread.
 */
public class UploadManager {

    private static final String TAG = "UploadManager";
    private static final UploadManager INSTANCE = new UploadManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void newCall(UploadTask task) {
        // getToken is passed as the interceptor's continuation, so the token is requested only
        // once the interceptor calls back.
        new UploadCompressInterceptor().process(task, this::getToken);
    }

    private void getToken(UploadTask task) {
        UploadListener listener = task.getUploadListener();
        NetworkRequestBuilder builder = task.getUploadTokenGetBuilder();
        // A task with no token request fails at once with code -1, and nothing goes out.
        if (builder == null) {
            failed(listener, -1, "no upload token");
            return;
        }
        builder.onSuccess((NetworkRequestBuilder.OnSuccess) response -> upload(task, response))
                .onFailed((code, msg) -> failed(listener, code, msg))
                .request();
    }

    private void upload(UploadTask task, JSONObject token) {
        UploadListener listener = task.getUploadListener();
        String address = token.optString("upload_url");
        // The compressed copy is sent when one was made; otherwise the original path is used.
        File file = new File(TextUtils.isEmpty(task.compressPath) ? task.path : task.compressPath);
        // A missing address, or a path that is not a regular file (absent or a directory), fails
        // before any network call.
        if (TextUtils.isEmpty(address) || !file.isFile()) {
            failed(listener, -1, "nothing to upload");
            return;
        }
        // The token and type go in the query string, followed by every task param. A param named
        // token or type is added as a second value, not a replacement.
        HttpUrl.Builder url = HttpUrl.get(address).newBuilder()
                .addQueryParameter("token", token.optString("token"))
                .addQueryParameter("type", String.valueOf(task.type));
        for (Map.Entry<String, String> e : task.getParams().entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(url.build()).post(new ProgressBody(file, listener)).build();
        OkHttpHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(listener, -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A missing body, or a body that is not a JSON object, lands in the catch and
                    // is reported as -1 with the exception's message.
                    JSONObject json = new JSONObject(response.body().string());
                    // Success means err is absent or 0, since optInt gives 0 for a missing key;
                    // any other value is passed on with err_msg.
                    if (json.optInt("err") != 0) {
                        failed(listener, json.optInt("err"), json.optString("err_msg"));
                    } else if (listener != null) {
                        mMainHandler.post(() -> listener.onSuccess(json));
                    }
                } catch (Exception e) {
                    failed(listener, -1, e.getMessage());
                }
            }
        });
    }

    /**
     * Logs every failure, then reports it on the main thread; a null listener only gets the log.
     */
    private void failed(UploadListener listener, int code, String msg) {
        LogUtils.w(TAG, "upload failed: %d %s", code, msg);
        if (listener != null) {
            mMainHandler.post(() -> listener.onFailed(code, msg));
        }
    }

    /** The file as the request's body, reporting the share sent so far. */
    private final class ProgressBody extends RequestBody {
        private final File mFile;
        private final UploadListener mListener;

        ProgressBody(File file, UploadListener listener) {
            mFile = file;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return MediaType.get("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return mFile.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long sent = 0;
            try (Source source = Okio.source(mFile)) {
                long read;
                // Each chunk of up to 8192 bytes is flushed to the connection before its progress
                // is computed.
                while ((read = source.read(sink.getBuffer(), 8192)) != -1) {
                    sink.flush();
                    sent += read;
                    // Math.max keeps an empty file from dividing by zero. For a 20000-byte file
                    // read in full 8192-byte chunks, the updates are 0.4096, 0.8192 and 1.0.
                    double progress = (double) sent / Math.max(1, mFile.length());
                    if (mListener != null) {
                        // progress is a fresh local for each chunk, so each posted update carries
                        // its own value.
                        mMainHandler.post(() -> mListener.onProgressUpdate(progress));
                    }
                }
            }
        }
    }
}
