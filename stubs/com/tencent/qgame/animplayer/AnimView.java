package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.mix.Resource;

/**
 * Stand-in for Tencent's VAP animation player (not served; a video renderer): it decodes and draws
 * nothing. A play reports the config (size unknown, 0x0), then completes after {@link #DURATION_MS};
 * a tap while playing is a tap on the animation's mixed avatar resource.
 */
public class AnimView extends FrameLayout {

    public static final long DURATION_MS = 3000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IAnimListener mListener;
    private OnResourceClickListener mResourceClickListener;
    private Object mFetchResource;
    private boolean mPlaying;

    private final Runnable mComplete = () -> {
        mPlaying = false;
        if (mListener != null) {
            mListener.onVideoComplete();
        }
    };

    public AnimView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (mPlaying && mResourceClickListener != null) {
                mResourceClickListener.onClick(new Resource("avatar"));
            }
        });
    }

    public void setAnimListener(IAnimListener listener) {
        mListener = listener;
    }

    public void setOnResourceClickListener(OnResourceClickListener listener) {
        mResourceClickListener = listener;
    }

    /** Where the mixed avatars and names come from; kept for a renderer, none draws here. */
    public void setFetchResource(Object fetchResource) {
        mFetchResource = fetchResource;
    }

    public void startPlay(AssetManager assetManager, String assetsPath) {
        stopPlay();
        mPlaying = true;
        if (mListener != null) {
            mListener.onVideoConfigReady(new AnimConfig());
        }
        mHandler.postDelayed(mComplete, DURATION_MS);
    }

    public void stopPlay() {
        mPlaying = false;
        mHandler.removeCallbacks(mComplete);
    }
}
