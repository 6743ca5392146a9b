/*
 * Holds one method that lets a message give its chat row's own background as an int.
 */
package qsbk.app.live.model;

/**
 * 自带聊天条目背景的消息。
 */
public interface ILiveMessageItemBackground {
    int getContentBackgroundResource();
}
