package qsbk.app.common.http;

import org.json.JSONObject;

/**
 * The answer of an {@link EncryptHttpTask}, on the main thread, with the flag the task was made with.
 */
public interface HttpCallBack {
    void onSuccess(String flag, JSONObject jsonObject);

    void onFailure(String flag, String errMsg);
}
