package qsbk.app.core.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A key-value store of strings in a folder, one file a key, named by the key's hash.
 */
public class ACache {

    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
    }

    public static ACache get(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new ACache(dir);
    }

    /** The file that holds the key's value (it may not exist yet). */
    public File getAsFile(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    /** The stored value, or null. */
    public String getAsString(String key) {
        File file = getAsFile(key);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("ACache", "read " + key + " failed", e);
            return null;
        }
    }

    public void put(String key, String value) {
        File file = getAsFile(key);
        if (value == null) {
            file.delete();
            return;
        }
        try {
            Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("ACache", "write " + key + " failed", e);
        }
    }
}
