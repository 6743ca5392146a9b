package qsbk.app.live.model;

public class LiveGiftBase {
    public long i;//礼物 id
}
