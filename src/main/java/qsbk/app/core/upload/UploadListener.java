package qsbk.app.core.upload;

import org.json.JSONObject;

/**
 * Hears how an upload goes: progress from 0 to 1, then the upload service's answer or the failure.
 */
public interface UploadListener {

    void onProgressUpdate(double progress);

    void onFailed(int errorCode, String errorException);

    void onSuccess(JSONObject response);
}
