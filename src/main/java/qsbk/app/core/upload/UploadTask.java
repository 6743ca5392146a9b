package qsbk.app.core.upload;

import java.util.HashMap;
import java.util.Map;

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
}
