package com.tencent.qgame.animplayer.mix;

/**
 * Stand-in for Tencent's VAP animation player (not served): a resource (image or text) mixed into
 * the animation, named by its tag.
 */
public class Resource {

    public final String tag;

    public Resource(String tag) {
        this.tag = tag;
    }
}
