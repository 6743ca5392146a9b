package qsbk.app.live.debug;

import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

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
        markCoveredScreensPaused(room);
        room.sendBroadcast(new Intent("android.intent.action.adb").putExtra("msg", "{\"p\":13,\"m\":{\"c\":\"debug notice\"}}"));
        // the room's list shows it as if the websocket had brought it
        idleUntil(() -> LivePullActivityTestAccess.lines(room).contains("debug notice"));
    }

    /**
     * On a device the screens under the room are marked paused in ActivityThread's records, which
     * the receiver reads to find the room; Robolectric's controllers leave those records as they were.
     */
    private static void markCoveredScreensPaused(Activity top) {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Field activities = thread.getClass().getDeclaredField("mActivities");
            activities.setAccessible(true);
            for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
                Field activity = record.getClass().getDeclaredField("activity");
                Field paused = record.getClass().getDeclaredField("paused");
                activity.setAccessible(true);
                paused.setAccessible(true);
                paused.setBoolean(record, activity.get(record) != top);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
