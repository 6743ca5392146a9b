package qsbk.app.live.model;

/**
 * Server reboot notice (type 11): the new room id r, server address i and the delay c in seconds.
 */
public class LiveReconnectMessageContent extends LiveCommonMessageContent {
    public long r;
    public String i;
    public int c;
}
