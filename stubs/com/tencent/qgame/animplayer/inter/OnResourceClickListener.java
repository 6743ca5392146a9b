package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.mix.Resource;

/**
 * Stand-in for Tencent's VAP animation player (not served): a tap on a resource of the playing
 * animation.
 */
public interface OnResourceClickListener {

    void onClick(Resource resource);
}
