package com.tencent.qgame.animplayer;

/**
 * Stand-in for Tencent's VAP animation player (not served): the size of the animation being
 * played; 0 when the player does not know it.
 */
public class AnimConfig {

    public int width;
    public int height;
}
