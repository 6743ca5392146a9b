package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.AnimConfig;

/**
 * Stand-in for Tencent's VAP animation player (not served): the player's callbacks, on the main
 * thread.
 */
public interface IAnimListener {

    void onVideoConfigReady(AnimConfig config);

    void onVideoComplete();
}
