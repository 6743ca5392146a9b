package qsbk.app.model.common;

/**
 * How a post's media is shown: a GIF served as a looping silent video.
 */
public enum MediaFormat {
    IMAGE_GIF_VIDEO
}
