/*
 * Shrinks an image before upload when the task asks for compression, and passes every task on to
 * the callback whether or not it was compressed. An image is first decoded at reduced resolution
 * based on the screen size, then scaled so its longer side is at most IMAGE_MAX, and written as
 * JPEG to one fixed temporary file. The path of that file is stored in the task's compressPath, or
 * null if compression failed.
 */
package qsbk.app.core.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.utils.blur.ImageUtils;

public class UploadCompressInterceptor implements UploadInterceptor {
    private static final int IMAGE_MAX = 1280;

    @Override
    public void process(UploadTask task, UploadInterceptorCallback callback) {
        // Tasks that don't want compression, and non-image tasks below, still reach onContinue so
        // the upload chain keeps going.
        if (!task.isCompress()) {
            callback.onContinue(task);
            return;
        }
        if (task.type == UploadTask.TYPE_IMAGE) {
            // compressPath is null when compression fails, and the task still continues.
            task.compressPath = compressImage(task.path);
            callback.onContinue(task);
        } else {
            callback.onContinue(task);
        }
    }

    /**
     * 压缩后输出地址
     */
    public String getOutPath() {
        // The file name is fixed, so each compression overwrites the previous output.
        return CachePath.getDownloadTempPath() + "temp.jpg";
    }

    /**
     * Fits the size inside IMAGE_MAX on its longer side and keeps the aspect ratio; for example
     * 4000x3000 gives ratio 1.333 and a result of 1280x960, while 800x600 is returned unchanged.
     */
    private int[] getProperSize(int reqWidth, int reqHeight) {
        int[] result = new int[2];
        if (reqWidth <= IMAGE_MAX && reqHeight <= IMAGE_MAX) {
            result[0] = reqWidth;
            result[1] = reqHeight;
        } else {
            float ratio = (float) reqWidth / (float) reqHeight;
            if (ratio > 1) {
                result[0] = IMAGE_MAX;
                result[1] = Math.round(IMAGE_MAX / ratio);
            } else {
                result[1] = IMAGE_MAX;
                result[0] = Math.round(IMAGE_MAX * ratio);
            }
        }
        return result;
    }

    private String compressImage(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the width and height, without allocating pixels, so the
            // target size is known before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int[] properSize = getProperSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            // The sample size cuts memory during the full decode; the exact target size is then
            // applied by createScaledBitmap.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, WindowUtils.getScreenWidth(), WindowUtils.getScreenHeight());
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            Bitmap compressBitmap = Bitmap.createScaledBitmap(bitmap, properSize[0], properSize[1], true);
            // createScaledBitmap may return the same object when no scaling is needed, so the
            // source is recycled only when a new bitmap was made.
            if (bitmap != compressBitmap) bitmap.recycle();

            String output = getOutPath();
            File outFile = new File(output);
            File parentFile = outFile.getParentFile();
            if (!parentFile.exists()) {
                boolean mkdirs = parentFile.mkdirs();
                LogUtils.d("UploadManager", "UploadCompressInterceptor mkdirs " + parentFile.getAbsolutePath() + " result " + mkdirs);
            }
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                boolean ret = compressBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                // The output path is returned only when the JPEG encode reports success; otherwise
                // execution falls through to return null.
                if (ret) {
                    out.flush();
                    out.close();
                    return output;
                }
            } finally {
                out.close();
            }
        } catch (Throwable e) {
            LogUtils.e("UploadManager", "UploadCompressInterceptor compressImage error", e);
        }
        return null;
    }
}
