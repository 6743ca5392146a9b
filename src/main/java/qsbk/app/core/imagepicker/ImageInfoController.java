/*
 * Runs one cursor load through the support LoaderManager and hands each result to a callback that
 * the caller supplies. The host calls onCreate first, which stores the activity weakly along with
 * its LoaderManager and the callbacks. It then calls loadImage or restart to start loader
 * LOADER_ID. The manager calls onCreateLoader, which builds an ImageInfoLoader from the stored id
 * and capture flag, and later calls onLoadFinished or onLoaderReset, which forward to the
 * callbacks only while the activity is still reachable. A selection index is also kept for the
 * host across instance-state saves.
 */
package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

public class ImageInfoController implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * A single fixed loader id is shared by loadImage, restart and onDestroy, so all three act on
     * the same loader.
     */
    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    private WeakReference<Context> mContext;
    private LoaderManager mLoaderManager;
    private ImageInfoLoadCallbacks mCallbacks;

    private int mCurrentSelection;

    private boolean isLoaderStart;
    /**
     * Passed to ImageInfoLoader.newInstance. It is separate from the id argument of
     * onCreateLoader, which is ignored there, and it stays -1 until onCreate runs.
     */
    private int id = -1;

    /**
     * This flag is read only when the loader is created, so changing it afterwards has no effect
     * until restart builds a new loader.
     */
    private boolean enableCapture = true;

    public void onCreate(FragmentActivity activity, ImageInfoLoadCallbacks callbacks, int id) {
        this.id = id;
        mContext = new WeakReference<Context>(activity);
        // onCreate must run before loadImage, restart or onDestroy, because all three use this
        // manager.
        mLoaderManager = activity.getSupportLoaderManager();
        mCallbacks = callbacks;
    }

    public void onCreate(FragmentActivity activity, ImageInfoLoadCallbacks callbacks, int id, boolean enableCapture) {
        onCreate(activity, callbacks, id);
        this.enableCapture = enableCapture;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            // Once the activity has been collected, no loader is built.
            return null;
        }
        return ImageInfoLoader.newInstance(context, this.id, enableCapture);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        mCallbacks.onImageLoad(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        mCallbacks.onAlbumReset();
    }

    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState == null) {
            return;
        }

        // getInt returns 0 when the key is absent from the saved state.
        mCurrentSelection = savedState.getInt(STATE_CURRENT_SELECTION);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, mCurrentSelection);
    }

    public void onDestroy() {
        // The loader is destroyed and the callbacks cleared only if loadImage or restart has run.
        // Otherwise nothing is touched.
        if (isLoaderStart) {
            mLoaderManager.destroyLoader(LOADER_ID);
            mCallbacks = null;
        }
    }

    public void loadImage() {
        // initLoader reuses an existing loader with this id along with its data, whereas restart
        // discards that loader and loads afresh.
        mLoaderManager.initLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.mCurrentSelection = currentSelection;
    }

    public void restart() {
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public interface ImageInfoLoadCallbacks {

        void onImageLoad(Cursor cursor);

        void onAlbumReset();
    }
}
