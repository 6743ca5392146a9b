package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.content.Intent;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityPresenterTest {

    @After
    public void closeRooms() {
        LivePullActivityTestAccess.closeRooms();
    }

    @Test
    public void theRoomsOperationEntriesShowAndOpenTheirPages() {
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9002);

        // the operation message (type 61) sent on entering opens its full-screen page for its time
        Intent full = LiveTestSupport.nextStarted(room);
        assertEquals(FullScreenWebActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("https://act.app.example/lottery", full.getStringExtra(ARouterConstants.Param.Web.URL));
        assertEquals(10, full.getLongExtra(ARouterConstants.Param.Web.TIMEOUT, 0));

        // the room data's image entry shows; a tap opens its page
        FrameLayout entries = room.findViewById(R.id.fl_activities);
        idleUntil(() -> entries.getChildCount() == 1);
        entries.getChildAt(0).findViewById(R.id.image).performClick();
        Intent page = LiveTestSupport.nextStarted(room);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://act.app.example/rank", page.getStringExtra(ARouterConstants.Param.Web.URL));
    }
}
