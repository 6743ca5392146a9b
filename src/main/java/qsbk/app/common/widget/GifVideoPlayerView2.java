/*
 * Wraps one MediaPlayer and one Surface around a TextureView that may become ready before or after
 * play() runs; whichever comes second joins the surface to the player. play() takes the first
 * IMAGE_GIF_VIDEO item from the media given to setData, prepares it asynchronously and starts it
 * once prepared. release() frees the player on detach or on a failed setup, and the surface is
 * freed with the texture.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;

/**
 * Plays a post's GIF that is served as a video: silent and looping, in a TextureView.
 */
public class GifVideoPlayerView2 extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final String TAG = "GifVideoPlayerView2";

    /** Tells where the player shows, in the coordinates its owner uses. */
    public interface ViewLocationProvider {
        void getLocation(View view, Rect rect);
    }

    private final TextureView mTextureView;
    /**
     * Null until play() and again after release(); while set, play() returns at once, so repeated
     * calls make one player.
     */
    private MediaPlayer mPlayer;
    /**
     * Non-null only between the texture becoming available and being destroyed.
     */
    private Surface mSurface;
    /**
     * The id and position serve only to identify the item in error logs.
     */
    private String mArticleId;
    private int mPosition;
    private List<ImageInfo> mImages;
    private ViewLocationProvider mViewLocationProvider;

    public GifVideoPlayerView2(Context context) {
        super(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The post's id, the item's position in its list and the post's media. */
    public void setData(String articleId, int position, List<ImageInfo> images) {
        mArticleId = articleId;
        mPosition = position;
        mImages = images;
    }

    public void setViewLocationProvider(ViewLocationProvider provider) {
        mViewLocationProvider = provider;
    }

    /** Where the player shows now, from the owner's location provider; empty without one. */
    public Rect getViewLocation() {
        Rect rect = new Rect();
        if (mViewLocationProvider != null) {
            mViewLocationProvider.getLocation(this, rect);
        }
        return rect;
    }

    /** Starts the first GIF video of the post, looping and silent, once it is prepared. */
    public void play() {
        String url = gifVideoUrl();
        if (url == null || mPlayer != null) {
            return;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setLooping(true);
        mPlayer.setVolume(0f, 0f);
        // prepareAsync returns at once; playback begins from this callback, not from play().
        mPlayer.setOnPreparedListener(MediaPlayer::start);
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            LogUtils.e(TAG, "article " + mArticleId + " item " + mPosition + " error " + what);
            // Returning true marks the error handled, so MediaPlayer does not also call a
            // completion listener.
            return true;
        });
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        try {
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            LogUtils.e(TAG, "cannot play " + url, e);
            // A failed setDataSource or prepareAsync frees the player so a later play() can try
            // again.
            release();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private String gifVideoUrl() {
        if (mImages != null) {
            for (ImageInfo image : mImages) {
                if (image.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO) {
                    return image.url;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window frees the player; a later play() builds a new one.
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The player, if play() already ran, gets the new surface at once.
        mSurface = new Surface(texture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mPlayer != null) {
            // The player lets go of the surface before the surface is released.
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
