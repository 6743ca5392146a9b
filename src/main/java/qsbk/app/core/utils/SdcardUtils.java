/*
 * True only when external storage is mounted read-write; a read-only mount gives false.
 */
package qsbk.app.core.utils;

import android.os.Environment;

/**
 * External storage state.
 */
public class SdcardUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
