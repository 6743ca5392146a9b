package qsbk.app.core.utils.blur;

import android.graphics.BitmapFactory;

/**
 * Bitmap decoding helpers.
 */
public class ImageUtils {

    /**
     * The largest power of two to subsample by that keeps both sides of the decoded bitmap at least
     * the requested size (options holds the bounds of a bounds-only decode).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
