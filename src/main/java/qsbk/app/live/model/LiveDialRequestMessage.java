package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * A one-to-one call's dial request (type 122) sent on the call room's websocket: what this side
 * does (dial, answer, hang up, ...) in the call round between the anchor and the user. The content
 * keys are those of the server's dial responses ({@link LiveDialResponseMessageContent}).
 */
public class LiveDialRequestMessage extends LiveMessage {

    /** A user calls the room's anchor. */
    public static final int DIAL = 1;
    /** The anchor calls the user. */
    public static final int ANCHOR_DIAL = 2;
    /** The called side answers. */
    public static final int ACCEPT = 3;
    /** Either side hangs up (a ringing call is cancelled, a running one ends). */
    public static final int CLOSE = 5;
    /** Back on the socket: the server resends where the round stands. */
    public static final int RECONNECT = 6;
    /** Keeps the call alive; answered with the server's status of the round. */
    public static final int HEART_BEAT = 999;

    public Content m;

    public LiveDialRequestMessage(int dialStatus, long roundId, long anchorOriginId, long anchorOrigin,
                                  long userOriginId, long userOrigin, int callType) {
        super(userOriginId, 122);
        m = new Content();
        m.type = dialStatus;
        m.roundId = roundId;
        m.anchorId = anchorOriginId;
        m.anchorSource = anchorOrigin;
        m.userId = userOriginId;
        m.userSource = userOrigin;
        m.callType = callType;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public static class Content extends LiveCommonMessageContent {
        @SerializedName("p")
        public int type;
        @SerializedName("i")
        public long roundId;
        @SerializedName("c")
        public long anchorId;
        @SerializedName("s")
        public long anchorSource;
        @SerializedName("a")
        public long userId;
        @SerializedName("o")
        public long userSource;
        @SerializedName("d")
        public int callType;
    }
}
