/*
 * Checks that ImageInfoController loads an album's images through the media store and delivers
 * them after a capture entry. MediaStoreStandIn is registered under the media store authority; it
 * records each query it gets and answers with two fixed rows. The controller is created for album
 * 42 and asked to load, and its callback collects the row ids. Once the cursor arrives, the test
 * checks the query's URI, bucket filter, argument and newest-first sort order, and then checks
 * that onDestroy reports an album reset.
 */
package qsbk.app.core.imagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.core.net.LoopbackServerKt.idleUntil;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageInfoControllerTest {

    /**
     * The device's media store: two images in album 42, answering whatever query comes.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static, so the test can read the recorded queries without holding the provider instance.
         * Each entry is {uri, selection, selectionArgs, sortOrder}, and entries are never cleared.
         */
        static final List<Object[]> sQueries = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            sQueries.add(new Object[]{uri, selection, selectionArgs, sortOrder});
            // The cursor takes the caller's projection, and addRow throws unless each row has
            // exactly as many values as the projection has columns. The controller's projection
            // must therefore have five columns in the order id, name, type, size, path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Id 7 is listed before id 5, so the expected order 7, 5 shows that the rows come
            // through in the provider's order and are not re-sorted.
            cursor.addRow(new Object[]{7L, "b.jpg", "image/jpeg", 2048L, "/sdcard/DCIM/b.jpg"});
            cursor.addRow(new Object[]{5L, "a.png", "image/png", 1024L, "/sdcard/DCIM/a.png"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void anAlbumsImagesComeAfterTheCaptureItem() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the controller's content-resolver queries
        // for media-store URIs to this provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Long> ids = new ArrayList<>();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals but still has to record the reset.
        boolean[] reset = {false};
        ImageInfoController controller = new ImageInfoController();
        controller.onCreate(activity, new ImageInfoController.ImageInfoLoadCallbacks() {
            @Override
            public void onImageLoad(Cursor cursor) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));
                }
            }

            @Override
            public void onAlbumReset() {
                reset[0] = true;
            }
        }, 42, true);
        controller.loadImage();
        // The cursor is delivered asynchronously, so the main looper is idled until the callback
        // has added at least one id.
        idleUntil(() -> !ids.isEmpty());

        // The capture item's id comes first, followed by the provider's rows in the order they
        // were returned.
        assertEquals(List.of(ImageInfoLoader.ITEM_ID_CAPTURE, 7L, 5L), ids);
        Object[] query = MediaStoreStandIn.sQueries.get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, query[0]);
        // Only a contains check, because the selection may carry other conditions besides the
        // bucket filter.
        assertTrue(((String) query[1]).contains(MediaStore.Images.Media.BUCKET_ID + "=?"));
        assertArrayEquals(new String[]{"42"}, (String[]) query[2]);
        assertEquals(MediaStore.Images.Media.DATE_ADDED + " DESC", query[3]);

        // Destroying the controller must call onAlbumReset, which is what sets the flag.
        controller.onDestroy();
        assertTrue(reset[0]);
    }
}
