/*
 * Defines only the player's callback type; every callback except onError and onDataSourceChanged
 * receives the player that raised it, and state changes carry both states.
 */
package qsbk.app.business.media.common;

import android.net.Uri;

import qsbk.app.business.media.common.exception.IQBPlayException;

/**
 * 播放器。
 */
public interface IQBPlayer {

    /**
     * 播放器事件：状态、画面尺寸、首帧、错误和数据源的变化。
     */
    interface OnEventListener {
        void onPlayStateChanged(IQBPlayer mp, int oldState, int newState);

        void onVideoSizeChanged(IQBPlayer mp, int width, int height);

        void onFirstFrameRendered(IQBPlayer mp);

        void onError(IQBPlayException throwable);

        void onDataSourceChanged(Uri dataSource);
    }
}
