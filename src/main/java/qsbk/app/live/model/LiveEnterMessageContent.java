/*
 * This is read as LiveEnterMessage's m, and Jackson skips unknown keys, so extra server fields do
 * no harm.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 进场消息内容：进场的用户（u）和他的进场特效动画（m）。
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveEnterMessageContent extends LiveCommonMessageContent {
    public String m;
}
