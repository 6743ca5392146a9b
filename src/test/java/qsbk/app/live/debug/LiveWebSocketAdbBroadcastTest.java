package qsbk.app.live.debug;

import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.QsbkApp;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;

@RunWith(RobolectricTestRunner.class)
public class LiveWebSocketAdbBroadcastTest {

    @After
    public void closeRooms() {
        LivePullActivityTestAccess.closeRooms();
    }

    @Test
    public void inDebugModeABroadcastMessageShowsInTheOpenRoom() {
        QsbkApp.getInstance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        room.sendBroadcast(new Intent("android.intent.action.adb").putExtra("msg", "{\"p\":13,\"m\":{\"c\":\"debug notice\"}}"));
        // the room's list shows it as if the websocket had brought it
        idleUntil(() -> LivePullActivityTestAccess.lines(room).contains("debug notice"));
    }
}
