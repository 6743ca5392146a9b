/*
 * Gift message built from its parts. The constructors with ids fill a new LiveGiftMsgContent,
 * while the empty constructor and the two-argument one leave m null.
 */
package qsbk.app.live.model;

public class LiveGiftMsg extends LiveMessageBase {

    public LiveGiftMsg() {

    }

    public LiveGiftMsg(long messageid, int type) {
        super(messageid, type);
    }

    public LiveGiftMsg(long messageid, int type, long sendUserId, long ts, long gid, long num, long price) {
        // Delegates with an effect id of 0.
        this(messageid, type, sendUserId, ts, gid, num, price, 0);
    }

    public LiveGiftMsg(long messageid, int type, long sendUserId, long ts, long gid, long num, long price, int slabel) {
        super(messageid, type);

        this.m = new LiveGiftMsgContent();
        this.m.t = ts;
        this.m.s = sendUserId;
        // Only the gift id is set on the new LiveGiftBase; its other fields keep their defaults.
        this.m.g = new LiveGiftBase();
        this.m.g.i = gid;
        this.m.n = num;// 用这个字段表达数量
        this.m.p = price;
        this.m.slabel = slabel;
    }

    public LiveGiftMsgContent m;

}
