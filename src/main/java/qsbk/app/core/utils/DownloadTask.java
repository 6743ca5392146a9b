package qsbk.app.core.utils;

/**
 * A file to download: its URL, what it is for (handed back to the listener) and where it goes.
 */
public class DownloadTask {
    public final String url;
    public final Object tag;
    public final String path;

    public DownloadTask(String url, Object tag, String path) {
        this.url = url;
        this.tag = tag;
        this.path = path;
    }
}
