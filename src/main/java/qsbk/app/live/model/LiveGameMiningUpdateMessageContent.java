/*
 * Update content for a mining game that extends LiveGameMessageContent and holds only short-named
 * fields.
 */
package qsbk.app.live.model;

public class LiveGameMiningUpdateMessageContent extends LiveGameMessageContent {
    public long r;
    public long g;

    public int b;

    public int a;

    public int c;

    public String n;

    public String p;

    public int t;

    public int i;

    public int pb;
}
