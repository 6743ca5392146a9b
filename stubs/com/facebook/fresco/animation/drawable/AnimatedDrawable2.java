package com.facebook.fresco.animation.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Fresco's animated drawable (see {@link AnimationListener}); this build decodes no
 * animated images, so it draws nothing and only reports start and stop to its listener.
 */
public class AnimatedDrawable2 extends Drawable implements Animatable {

    private AnimationListener mListener;
    private boolean mRunning;

    public void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        if (!mRunning) {
            mRunning = true;
            if (mListener != null) {
                mListener.onAnimationStart(this);
            }
        }
    }

    @Override
    public void stop() {
        if (mRunning) {
            mRunning = false;
            if (mListener != null) {
                mListener.onAnimationStop(this);
            }
        }
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
