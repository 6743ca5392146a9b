/*
 * Checked exception carrying a playback failure's message and cause.
 */
package qsbk.app.business.media.common.exception;

/**
 * 播放出错。
 */
public class IQBPlayException extends Exception {

    public IQBPlayException(String message, Throwable cause) {
        super(message, cause);
    }
}
