package qsbk.app.core.utils;

import java.io.File;

/**
 * Where the gifts' animation resources are kept once downloaded: one entry per resource, named
 * by its kind ("giftId_", "alphaVideoId_", "enter_") and id, in the app's files.
 */
public class GiftResHelper {
    private static final GiftResHelper INSTANCE = new GiftResHelper();

    public static GiftResHelper instance() {
        return INSTANCE;
    }

    public File getGiftResDir() {
        return new File(AppUtils.getInstance().getAppContext().getFilesDir(), "gift_res");
    }

    public boolean isGiftResDownloaded(String prefix, long id) {
        return new File(getGiftResDir(), prefix + id).exists();
    }
}
