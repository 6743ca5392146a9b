package qsbk.app.model.common;

import java.io.Serializable;

/**
 * One media item of a post: its address and how it is shown.
 */
public class ImageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public final String url;
    public final MediaFormat mediaFormat;

    public ImageInfo(String url, MediaFormat mediaFormat) {
        this.url = url;
        this.mediaFormat = mediaFormat;
    }
}
