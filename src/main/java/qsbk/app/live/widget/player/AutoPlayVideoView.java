package qsbk.app.live.widget.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.live.R;

/**
 * A list card's preview: the cover picture, and the stream played (muted by default) over it while the list
 * lets this card play ({@link GridAutoPlayVideoHelper}). The cover shows until the first frame.
 */
public class AutoPlayVideoView extends FrameLayout {

    private final VideoView mVideoView;
    private final SimpleDraweeView mCoverView;
    private final ImageView mPlayIcon;
    private float mAspectRatio;
    private String mVideoPath;
    private boolean mPlaying;
    private boolean mMute = true;

    public AutoPlayVideoView(Context context) {
        this(context, null);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        mVideoView.setVisibility(GONE);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mCoverView = new SimpleDraweeView(context);
        mCoverView.getHierarchy().setPlaceholderImage(R.drawable.live_cover_placeholder);
        addView(mCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayIcon = new ImageView(context);
        mPlayIcon.setImageResource(android.R.drawable.ic_media_play);
        addView(mPlayIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        mVideoView.setOnPreparedListener(mp -> {
            mp.setVolume(mMute ? 0f : 1f, mMute ? 0f : 1f);
            mp.setLooping(true);
        });
        mVideoView.setOnInfoListener((mp, what, extra) -> {
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                mCoverView.setVisibility(GONE);
            }
            return false;
        });
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            mVideoPath = null;
            stop();
            return true;
        });
    }

    /** Width / height of the card when its height is not given by the layout. */
    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setHidePlayIcon(boolean hide) {
        mPlayIcon.setVisibility(hide ? GONE : VISIBLE);
    }

    /** Previews play muted unless set otherwise before they start. */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void loadCover(String url) {
        mCoverView.setImageURI(url);
    }

    /** The stream to preview; null for a card without one. A playing card stops when it changes. */
    public void setVideoPath(String path) {
        if (mPlaying && !TextUtils.equals(path, mVideoPath)) {
            stop();
        }
        mVideoPath = path;
    }

    public boolean hasVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    /** Starts the preview; false when there is nothing to play. */
    public boolean play() {
        if (!hasVideoPath()) {
            return false;
        }
        if (!mPlaying) {
            mPlaying = true;
            mVideoView.setVisibility(VISIBLE);
            mVideoView.setVideoPath(mVideoPath);
            mVideoView.start();
        }
        return true;
    }

    public void stop() {
        if (mPlaying) {
            mPlaying = false;
            mVideoView.stopPlayback();
            mVideoView.setVisibility(GONE);
        }
        mCoverView.setVisibility(VISIBLE);
    }

    public boolean isPlaying() {
        return mPlaying && mVideoView.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / mAspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
