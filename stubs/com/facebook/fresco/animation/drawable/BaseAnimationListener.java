package com.facebook.fresco.animation.drawable;

/**
 * Stand-in for Fresco's animated-drawable module (see {@link AnimationListener}): a listener with
 * empty callbacks to override.
 */
public class BaseAnimationListener implements AnimationListener {
    @Override
    public void onAnimationStart(AnimatedDrawable2 drawable) {
    }

    @Override
    public void onAnimationStop(AnimatedDrawable2 drawable) {
    }
}
