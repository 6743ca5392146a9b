package com.facebook.fresco.animation.drawable;

/**
 * Stand-in for Fresco's animated-drawable module (com.facebook.fresco:animated-drawable, not on
 * Maven Central at 2.6.0): the callbacks of an {@link AnimatedDrawable2}.
 */
public interface AnimationListener {
    void onAnimationStart(AnimatedDrawable2 drawable);

    void onAnimationStop(AnimatedDrawable2 drawable);
}
