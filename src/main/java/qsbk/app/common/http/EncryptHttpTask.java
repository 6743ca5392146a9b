/*
 * Runs one POST per task. doInBackground builds a form from the parameter map, adds the token
 * header when a user token exists, and runs the call synchronously on the shared OkHttp client. It
 * then parses the body as JSON, and onPostExecute chooses the callback. A network or parse
 * exception is kept as text in mError and becomes the failure message.
 */
package qsbk.app.common.http;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.provider.UserInfoProviderHelper;

/**
 * POSTs parameters to the app's API off the main thread and hands the answer to the callback:
 * onSuccess when "err" is 0, else onFailure. The body's cipher is not part of this build, so the
 * parameters go as a plain form.
 */
public class EncryptHttpTask extends AsyncTask<Void, Void, JSONObject> {

    private final String mUrl;
    private final String mFlag;
    private final HttpCallBack mCallBack;
    /**
     * Starts empty, so a task run without setMapParams posts an empty form.
     */
    private Map<String, ?> mParams = new HashMap<>();
    private String mError;

    public EncryptHttpTask(String url, String flag, HttpCallBack callBack) {
        mUrl = url;
        mFlag = flag;
        mCallBack = callBack;
    }

    public void setMapParams(Map<String, ?> params) {
        mParams = params;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> e : mParams.entrySet()) {
            // Values go through String.valueOf, so a null value is sent as the text "null".
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        Request.Builder request = new Request.Builder().url(mUrl).post(form.build());
        String token = UserInfoProviderHelper.getToken();
        if (!TextUtils.isEmpty(token)) {
            request.header(NetRequest.HEADER_TOKEN, token);
        }
        // try-with-resources closes the response even when the body is not valid JSON.
        try (Response response = OkHttpHelper.getOkHttpClient().newCall(request.build()).execute()) {
            return new JSONObject(response.body().string());
        } catch (Exception e) {
            mError = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        if (mCallBack == null) {
            return;
        }
        // A missing "err" reads as -1, so only an explicit 0 counts as success.
        if (result != null && result.optInt("err", -1) == 0) {
            mCallBack.onSuccess(mFlag, result);
        } else {
            // A parsed reply reports its err_msg, which is empty text when absent; a failed call
            // reports the exception text.
            mCallBack.onFailure(mFlag, result != null ? result.optString("err_msg") : mError);
        }
    }
}
