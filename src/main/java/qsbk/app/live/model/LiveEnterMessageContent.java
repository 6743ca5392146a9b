package qsbk.app.live.model;

/**
 * The entering user (u) and the enter effect shown.
 */
public class LiveEnterMessageContent extends LiveCommonMessageContent {
    public String m;//进场特效
}
