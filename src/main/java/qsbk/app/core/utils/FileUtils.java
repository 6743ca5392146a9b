/*
 * Copies one file to another and checks or deletes files by path.
 */
package qsbk.app.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    /** Copies src to dst, creating dst's folder; an existing dst is kept unless overwrite. */
    public static boolean copyfile(File src, File dst, boolean overwrite) {
        // Returns false without touching the disk when src is missing or is not a regular file,
        // when dst is null, or when dst exists and overwrite is false.
        if (src == null || !src.isFile() || dst == null || (dst.exists() && !overwrite)) {
            return false;
        }
        File parent = dst.getParentFile();
        // A parent folder that cannot be created ends the copy with false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Opening dst with FileOutputStream truncates any existing file before the copy starts.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Read and write errors are logged and reported as false rather than thrown.
            LogUtils.e("FileUtils", "copy " + src + " failed", e);
            return false;
        }
    }

    public static boolean isFileExist(String path) {
        // A null path counts as absent.
        return path != null && new File(path).exists();
    }

    public static void deleteFileIfExist(String path) {
        if (isFileExist(path)) {
            new File(path).delete();
        }
    }
}
