package qsbk.app.live.websocket;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LiveRoom;

/**
 * The one-to-one call room's websocket: the room it is in, the call's two sides (the anchor and
 * the user, kept across reconnects), the round they are in and how long the call may ring.
 */
public class OneVsOneWebSocketHandler extends LiveWebSocketHandler {

    public User mUser = new User();
    public User mAnchor = new User();
    private final boolean isAnchor;
    private long mRoundId;
    private LiveRoom mLiveRoom;
    private long mDuration;

    private OneVsOneWebSocketHandler(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    public static OneVsOneWebSocketHandler create(boolean isAnchor) {
        return new OneVsOneWebSocketHandler(isAnchor);
    }

    @Override
    public String getTag() {
        return (isAnchor ? "ovo-anchor" : "ovo-user") + " round " + mRoundId;
    }

    public long getRoundId() {
        return mRoundId;
    }

    public void setRoundId(long roundId) {
        mRoundId = roundId;
    }

    public LiveRoom getLiveRoom() {
        return mLiveRoom;
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        mLiveRoom = liveRoom;
    }

    /** How long (seconds) an incoming call rings, as the server gave it. */
    public void setDuration(long duration) {
        mDuration = duration;
    }
}
