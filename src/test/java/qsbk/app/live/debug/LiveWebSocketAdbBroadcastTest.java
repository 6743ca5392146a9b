/*
 * Checks that in debug mode an adb broadcast carrying a room message shows that message in the
 * open room. The test sets the debuggable flag, opens a connected room, marks every other activity
 * record paused by reflection, sends the broadcast and waits for the text in the room's lines.
 */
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

    /**
     * Marks every other activity's record paused, as the device's ActivityThread does for covered
     * screens (Robolectric leaves the flag unset); the broadcast looks for the unpaused one.
     */
    private static void pauseAllBut(Activity shown) throws Exception {
        // Reflection into ActivityThread: its mActivities map holds one record per activity, each
        // with activity and paused fields.
        Class<?> threadClass = Class.forName("android.app.ActivityThread");
        Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
        Field activities = threadClass.getDeclaredField("mActivities");
        activities.setAccessible(true);
        for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
            Field activity = record.getClass().getDeclaredField("activity");
            activity.setAccessible(true);
            Field paused = record.getClass().getDeclaredField("paused");
            paused.setAccessible(true);
            // Every record is written, so the shown room's record is set to false even if it was
            // paused before.
            paused.setBoolean(record, activity.get(record) != shown);
        }
    }

    @Test
    public void inDebugModeABroadcastMessageShowsInTheOpenRoom() throws Exception {
        // Debug mode here is the debuggable flag on the app's own ApplicationInfo; it is set
        // before the room opens.
        QsbkApp.getInstance().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        pauseAllBut(room);
        // The message is the JSON in the msg extra.
        room.sendBroadcast(new Intent("android.intent.action.adb").putExtra("msg", "{\"p\":13,\"m\":{\"c\":\"debug notice\"}}"));
        // the room's list shows it as if the websocket had brought it
        idleUntil(() -> LivePullActivityTestAccess.lines(room).contains("debug notice"));
    }
}
