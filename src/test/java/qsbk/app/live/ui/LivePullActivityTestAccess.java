/*
 * Gives tests in other packages access to LivePullActivityTest's room helpers, adding a wait for
 * the room's websocket to connect before the room is returned.
 */
package qsbk.app.live.ui;

import static qsbk.app.live.LiveTestSupport.idleUntil;

import java.util.List;

/** Opens a viewer's room from the hot list for tests outside this package. */
public final class LivePullActivityTestAccess {
    private LivePullActivityTestAccess() {
    }

    public static LivePullActivity openConnectedRoom(long roomId) {
        LivePullActivity room = LivePullActivityTest.openRoom(roomId);
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        return room;
    }

    public static void closeRooms() {
        // closeRooms is an instance method, so a new test object is made just to call it.
        new LivePullActivityTest().closeRooms();
    }

    public static List<String> lines(LivePullActivity room) {
        return LivePullActivityTest.lines(room);
    }
}
