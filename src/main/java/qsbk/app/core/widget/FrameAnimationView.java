/*
 * setFramesInAssets collects the frame paths. start saves the image currently shown and runs
 * mNextFrame, which decodes one frame, advances mIndex and reposts itself every FRAME_DURATION ms.
 * At the end of the list it wraps in loop mode or calls finish, which restores the saved image
 * unless fill-after is set. mRunning gates the runnable; stop, release and detaching each clear
 * it.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qsbk.app.core.utils.LogUtils;

/**
 * Plays the pictures of an assets folder, in file name order, as a frame animation: once (then
 * back to its own image, or kept on the last frame with fill-after) or in a loop until stopped.
 */
public class FrameAnimationView extends AppCompatImageView {
    private static final String TAG = "FrameAnimationView";
    /**
     * 40 ms per frame, i.e. 25 frames per second.
     */
    private static final long FRAME_DURATION = 40;

    private final List<String> mFrames = new ArrayList<>();
    private boolean mLoop;
    private boolean mFillAfter;
    private boolean mRunning;
    private int mIndex;
    private Drawable mOriginal;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // Guards against a run that is still queued after playback has ended.
            if (!mRunning) {
                return;
            }
            // mIndex is the next frame to show. Example: with 10 frames, index 9 is shown, mIndex
            // becomes 10, and the next run either finishes or wraps to 0.
            if (mIndex >= mFrames.size()) {
                if (!mLoop) {
                    finish();
                    return;
                }
                mIndex = 0;
            }
            showFrame(mFrames.get(mIndex++));
            postDelayed(this, FRAME_DURATION);
        }
    };

    public FrameAnimationView(Context context) {
        this(context, null);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFramesInAssets(String folder) {
        mFrames.clear();
        try {
            String[] names = getContext().getAssets().list(folder);
            if (names != null) {
                // The sort is by string, so "10.png" comes before "2.png"; frame names need
                // equal-width numbering to play in order.
                Arrays.sort(names);
                for (String name : names) {
                    mFrames.add(folder + "/" + name);
                }
            }
        } catch (IOException e) {
            // On failure the list stays empty or partial; hasFrames reports whether anything can
            // play.
            LogUtils.e(TAG, "setFramesInAssets: " + folder, e);
        }
    }

    public boolean hasFrames() {
        return !mFrames.isEmpty();
    }

    public void loop(boolean loop) {
        mLoop = loop;
    }

    public void setFillAfter(boolean fillAfter) {
        mFillAfter = fillAfter;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void play() {
        start();
    }

    public void start() {
        if (mFrames.isEmpty()) {
            return;
        }
        // Restarting mid-play keeps the first saved image instead of saving a frame as the
        // original.
        if (!mRunning) {
            mOriginal = getDrawable();
        }
        // Cancels any pending tick so a restart doesn't run two frame chains at once.
        removeCallbacks(mNextFrame);
        mRunning = true;
        mIndex = 0;
        // The first frame is shown at once, not after a delay.
        mNextFrame.run();
    }

    public void stop() {
        if (mRunning) {
            finish();
        }
    }

    private void finish() {
        mRunning = false;
        removeCallbacks(mNextFrame);
        if (!mFillAfter) {
            setImageDrawable(mOriginal);
        }
    }

    public void release() {
        mRunning = false;
        removeCallbacks(mNextFrame);
        // With the list cleared, start does nothing until setFramesInAssets is called again.
        mFrames.clear();
        mOriginal = null;
        setImageDrawable(null);
    }

    private void showFrame(String path) {
        // Each frame is decoded anew from assets at every tick; nothing is cached.
        try (InputStream in = getContext().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            setImageBitmap(bitmap);
        } catch (IOException e) {
            LogUtils.e(TAG, "showFrame: " + path, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unlike stop, detaching does not restore the original image.
        removeCallbacks(mNextFrame);
        mRunning = false;
        super.onDetachedFromWindow();
    }
}
