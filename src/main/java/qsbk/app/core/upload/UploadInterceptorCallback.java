package qsbk.app.core.upload;

/**
 * Continues the upload pipeline with the task.
 */
public interface UploadInterceptorCallback {

    void onContinue(UploadTask task);
}
