package qsbk.app.core.upload;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.NetworkRequestBuilder;

/**
 * A file to upload: its type (1 image, 2 video), its path, the request params, and the path of its
 * compressed copy once compressed. Images are compressed unless told otherwise.
 */
public class UploadTask {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public int type;
    public String path;
    public String compressPath;
    private boolean mCompress = true;
    private final Map<String, String> mParams = new HashMap<>();
    private NetworkRequestBuilder mUploadTokenGetBuilder;
    private UploadListener mUploadListener;

    public UploadTask setType(int type) {
        this.type = type;
        return this;
    }

    public UploadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public UploadTask setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public boolean isCompress() {
        return mCompress;
    }

    public UploadTask params(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    /** The request that gets the upload's token and address from the app's backend. */
    public UploadTask setUploadTokenGetBuilder(NetworkRequestBuilder builder) {
        mUploadTokenGetBuilder = builder;
        return this;
    }

    public NetworkRequestBuilder getUploadTokenGetBuilder() {
        return mUploadTokenGetBuilder;
    }

    public UploadTask setUploadListener(UploadListener listener) {
        mUploadListener = listener;
        return this;
    }

    public UploadListener getUploadListener() {
        return mUploadListener;
    }
}
