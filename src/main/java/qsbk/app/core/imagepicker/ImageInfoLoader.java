/*
 * Builds a CursorLoader query over external MediaStore images through the newInstance factory. The
 * query drops rows whose size is zero and can be limited to one bucket. With capture on,
 * loadInBackground puts a one-row in-memory cursor in front of the query result, so the capture
 * entry comes before every image.
 */
package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Loads the device's images from MediaStore, newest first: all of them, or those of one album
 * (bucket) when an album id is given. With capture enabled, a first row with id
 * {@link #ITEM_ID_CAPTURE} stands for "take a photo".
 */
public class ImageInfoLoader extends CursorLoader {

    public static final int ALL_ALBUM_ID = -1;
    public static final long ITEM_ID_CAPTURE = -1;
    /**
     * The capture row fills these five columns in this same order, because both cursors are merged
     * under one column set.
     */
    static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA,
    };
    private static final String ORDER_BY = MediaStore.Images.Media.DATE_ADDED + " DESC";

    private final boolean mEnableCapture;

    private ImageInfoLoader(Context context, String selection, String[] selectionArgs, boolean enableCapture) {
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs, ORDER_BY);
        mEnableCapture = enableCapture;
    }

    public static Loader<Cursor> newInstance(Context context, int albumId, boolean enableCapture) {
        if (albumId == ALL_ALBUM_ID) {
            return new ImageInfoLoader(context, MediaStore.Images.Media.SIZE + ">0", null, enableCapture);
        }
        // The album id is bound as an argument rather than concatenated; for example albumId 42
        // gives args {"42"} for the single ? placeholder.
        return new ImageInfoLoader(context, MediaStore.Images.Media.SIZE + ">0 AND " + MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{String.valueOf(albumId)}, enableCapture);
    }

    @Override
    public Cursor loadInBackground() {
        Cursor images = super.loadInBackground();
        if (!mEnableCapture) {
            return images;
        }
        MatrixCursor capture = new MatrixCursor(PROJECTION);
        capture.addRow(new Object[]{ITEM_ID_CAPTURE, "Capture", "", 0, ""});
        // MergeCursor reads the capture cursor first, so with capture on, position 0 is the
        // capture entry and each image moves down by one.
        return new MergeCursor(new Cursor[]{capture, images});
    }
}
