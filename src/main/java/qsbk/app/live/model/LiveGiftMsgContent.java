/*
 * Content that LiveGiftMsg fills: n holds the count, p the price, s the sender id and t the time
 * stamp.
 */
package qsbk.app.live.model;

public class LiveGiftMsgContent extends LiveMessageContent {
    public LiveGiftBase g;
    public long n;
    public long p;
    public long t;
    public long s;
    public long a;
    public LiveGiftDoodle gf;

    // 特效 id
    public int slabel;
}
