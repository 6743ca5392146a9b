/*
 * Checks that a room link naming a next action is handled by the room already open: the route is
 * reported lost in ARouter's log and no new activity is started.
 */
package qsbk.app.live.arouter;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;

@RunWith(RobolectricTestRunner.class)
public class LiveInterceptorTest {

    @After
    public void closeRooms() {
        // Rooms opened by a test are closed after it, so the next test starts with none open.
        LivePullActivityTestAccess.closeRooms();
    }

    @Test
    public void aRoomLinkWithANextActionIsHandledByTheOpenRoom() {
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        // "/live/share" becomes "/live/detail?next=share": the open room shares itself, no second room opens
        ARouter.getInstance().build(Uri.parse("qsbk://app.example/live/share")).navigation(room);
        // The lost-route log line is the sign the router has finished with this path; only after
        // it is the empty start queue meaningful.
        idleUntil(() -> ShadowLog.getLogsForTag("ARouter::").stream()
                .anyMatch(item -> item.msg.contains("onLost") && item.msg.contains("/live/share")));
        assertNull(shadowOf(room).getNextStartedActivity());
    }
}
