package qsbk.app.live.model;

/**
 * 客户端发出的消息内容。
 */
public class LiveMessageContent {
}
