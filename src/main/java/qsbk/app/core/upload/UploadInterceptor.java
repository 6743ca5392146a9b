package qsbk.app.core.upload;

/**
 * A step of the upload pipeline: it works on the task and then continues the chain.
 */
public interface UploadInterceptor {

    void process(UploadTask task, UploadInterceptorCallback callback);
}
