/*
 * Extracts every entry of a zip file into a target directory and calls the listener once all
 * entries are written. Each entry's path is checked against the directory before anything is
 * written, and one 8 KB buffer is reused by copy for every file entry. Any IOException stops the
 * loop and leaves the listener uncalled.
 */
package qsbk.app.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip files.
 */
public class CompressUtils {

    public interface CompressListener {
        void onFinished();
    }

    /** Unpacks the zip into dir (made if missing), then tells the listener. */
    public static void unZipFile(String zip, String dir, CompressListener listener) throws IOException {
        File root = new File(dir);
        // The trailing separator stops a sibling with a longer name from passing the prefix test:
        // with dir "/data/out", an entry resolving to "/data/outX/a" gives "/data/outX/a/", which
        // does not start with "/data/out/".
        String rootPath = root.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName());
                if (!(out.getCanonicalPath() + File.separator).startsWith(rootPath)) {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because a file entry may come before its
                // directory entry or have none.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    copy(in, os, buffer);
                }
            }
        }
        listener.onFinished();
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // The ZipInputStream reads only the current entry and returns -1 at its end, so this loop
        // copies exactly one file.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
