/*
 * This is the shared base of the message contents, and Jackson skips unknown keys when it reads
 * one.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 直播间消息内容的公共部分：发送者。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveCommonMessageContent {
    public LiveUser u;//发送者
}
