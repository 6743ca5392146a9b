/*
 * Keeps gift and effect resources as files named by their key in a "gift_res" folder under the
 * app's files directory. A download is skipped when that file already exists. Otherwise it is
 * fetched asynchronously with the shared OkHttp client, written to a ".tmp" sibling and then
 * renamed into place. Checking for a resource is just a test for the file's existence.
 */
package qsbk.app.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.net.okhttp.OkHttpHelper;

/**
 * Gift and effect resources, downloaded once into the app's files under their key: their kind
 * ("giftId_", "alphaVideoId_", "enter_") and id, e.g. "enter_12" for enter effect 12.
 */
public class GiftResHelper {

    /**
     * Created lazily, and instance() is synchronized so only one is made.
     */
    private static GiftResHelper sInstance;

    public static synchronized GiftResHelper instance() {
        if (sInstance == null) {
            sInstance = new GiftResHelper();
        }
        return sInstance;
    }

    /**
     * The folder is not created here; download makes it when it first writes a file.
     */
    public File getGiftResDir() {
        return new File(AppUtils.getInstance().getAppContext().getFilesDir(), "gift_res");
    }

    private File file(String key) {
        return new File(getGiftResDir(), key);
    }

    public boolean isGiftResDownloaded(String key) {
        return file(key).exists();
    }

    public boolean isGiftResDownloaded(String prefix, long id) {
        return isGiftResDownloaded(prefix + id);
    }

    /** Fetches the resource in the background unless it is there already; a failure leaves it missing. */
    public void download(String key, String url) {
        File target = file(key);
        // An existing file, or a null or empty URL, makes the call do nothing.
        if (target.exists() || url == null || url.isEmpty()) {
            return;
        }
        OkHttpHelper.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.w("GiftResHelper", "download " + key + " failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is closed and leaves no file behind.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                // Writing to a ".tmp" file and renaming it only when finished means the key's file
                // exists only once the download is complete.
                File tmp = new File(target.getPath() + ".tmp");
                target.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                tmp.renameTo(target);
            }
        });
    }
}
