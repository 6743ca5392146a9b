/*
 * Robolectric tests of app start through Launcher. The launcher Activity must be the home tab
 * screen with its pager shown. The start-up checks must clear a flag that is set just before start
 * and grant the signed-in user the video chat privilege and price. The home route's "tab" extra
 * must open the home screen on the page it names.
 */
package qsbk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.home.HomeTabActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndShowsTheHomeScreen() {
        Activity home = Launcher.launch().get();
        assertTrue(home instanceof HomeTabActivity);
        assertNotNull(home.findViewById(R.id.home_pager));
        assertTrue(home.getWindow().getDecorView().isShown());
    }

    @Test
    public void theStartChecksTheReviewStateAndTheSignedInAnchorsStatus() {
        BackendServer.start();
        ReviewUtils.setReviewState(true); // as on a fresh install: in review until a check says otherwise
        LiveTestSupport.signIn("Lele"); // a 1v1 anchor with the privilege, 40 a minute
        Launcher.launch();
        // Both results come from network answers, so the looper is driven until the flag set above
        // has been cleared and the privilege has been granted.
        LiveTestSupport.idleUntil(() -> !ReviewUtils.isInReview && OneVsOneHelper.hasPrivilege());
        assertEquals(40, OneVsOneHelper.getVideoChatPrice());
    }

    @Test
    public void homeRouteOpensTheHomeScreenOnTheSectionItNames() {
        Activity home = Launcher.launch().get();
        // Navigating with the home Activity as context only records the start on the shadow, so
        // the test fetches the started intent and builds the Activity from it by hand.
        ARouter.getInstance().build("/home/tab").withString("tab", "1v1").navigation(home);
        Intent next = LiveTestSupport.nextStarted(home);
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
        ViewPager pager = Robolectric.buildActivity(HomeTabActivity.class, next).setup().get().findViewById(R.id.home_pager);
        // The fragment at the pager's current item must report "ovolist" as its tab index, so the
        // route's "1v1" value maps to that tab.
        assertEquals("ovolist", ((TabIndexListener) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getTabIndex());
    }
}
