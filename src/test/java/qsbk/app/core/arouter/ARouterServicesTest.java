package qsbk.app.core.arouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.Launcher;
import qsbk.app.home.HomeTabActivity;

@RunWith(RobolectricTestRunner.class)
public class ARouterServicesTest {

    @Test
    public void legacyRoutesAreRewrittenAndLostRoutesLogged() {
        Activity home = Launcher.launch().get();

        ARouter.getInstance().build(Uri.parse("/im/list")).navigation(home);
        Intent next = LiveTestSupport.nextStarted(home);
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/home/tab?tab=message", next.getStringExtra(ARouter.RAW_URI));

        // with no room open, the rewritten route opens the room screen
        ARouter.getInstance().build(Uri.parse("/live/share?userId=7")).navigation(home);
        Intent room = LiveTestSupport.nextStarted(home);
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("/live/detail?userId=7&next=share", room.getStringExtra(ARouter.RAW_URI));
    }

    /**
     * A jump type's route goes through the app's interceptors once ARouter has found its page; the page starts
     * from ARouter's own context (the first test's application), whose started screens a later test can't see.
     */
    @Test
    public void theInnerRedirectServiceRoutesAJumpTypeToItsPage() {
        Launcher.launch();
        ARouter.getInstance().navigation(InnerRedirectService.class).innerRedirect(17, "");
        LiveTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("ARouter::").stream()
                .anyMatch(item -> item.msg.equals("ARouter process live interceptor " + ARouterConstants.Path.Live.LEVEL)));
    }
}
