package qsbk.app.core.net;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.net.response.BaseResponse;

/**
 * Callbacks of a {@link NetRequest} call, on the main thread: onPreExecute before sending, then
 * onSuccess (err == 0) or onFailed, then onFinished. onSuccess(JSONObject) hands on to
 * onSuccess(BaseResponse).
 */
public abstract class Callback {

    public Map<String, String> getParams() {
        return null;
    }

    public void onPreExecute() {
    }

    public void onSuccess(JSONObject response) {
        onSuccess(new BaseResponse(response));
    }

    public void onSuccess(BaseResponse response) {
    }

    public void onFailed(int code, String msg) {
    }

    public void onFinished() {
    }
}
