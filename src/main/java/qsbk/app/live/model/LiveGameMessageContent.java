package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 直播间游戏消息内容。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveGameMessageContent extends LiveCommonMessageContent {
}
