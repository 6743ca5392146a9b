/*
 * Gift message content holding a LiveGift, a doodle, an effect id, a show time and further
 * short-named fields.
 */
package qsbk.app.live.model;

public class LiveGiftMessageContent extends LiveCommonMessageContent {
    public LiveGift g;
    public int c;
    public int a;
    public long r;
    // 展示时间长度
    public long showTime;
    public long t;
    public long s;

    public LiveGiftDoodle gf;

    public String w;

    // 特效 id
    public int slabel;
}
