/*
 * Robolectric tests for banner click routing and for the app-review check. A Banner's redirect
 * type picks the target: a web page, a live room, or a user detail route that ARouter reports as
 * lost. The review test resets ReviewUtils.lastCheckTime and waits for it to become positive again
 * as the sign that the server answered. It then checks the callback value, the static flag, the
 * flag stored per app version, and the dialog that is shown.
 */
package qsbk.app.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntil;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.Launcher;
import qsbk.app.core.model.Banner;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.dialog.SimpleDialog;

@RunWith(RobolectricTestRunner.class)
public class BannerAndReviewTest {

    /**
     * Builds a banner with a redirect type, an id and a source; the web URL is set on every banner
     * whatever its type.
     */
    private static Banner banner(String type, long originId, long origin) {
        Banner banner = new Banner();
        banner.redirect_type = type;
        banner.redirect_id = originId;
        banner.redirect_source = origin;
        banner.redirect_url = "https://www.funsite.example/event/summer";
        return banner;
    }

    private static boolean lost(String route) {
        // Scans ARouter's log for an "onLost" line that mentions the route, which is how a route
        // that could not be resolved shows up.
        return ShadowLog.getLogsForTag("ARouter::").stream().anyMatch(l -> l.msg.contains("onLost") && l.msg.contains(route));
    }

    @Test
    public void bannersRouteByTypeAndLiveDetail() {
        Activity home = Launcher.launch().get();

        // The uppercase "WEB" type opens WebActivity.
        BannerUtils.handleBannerClickJump(home, banner("WEB", 0, 0));
        assertEquals(WebActivity.class.getName(), LiveTestSupport.nextStarted(home).getComponent().getClassName());

        BannerUtils.handleBannerClickJump(home, banner("live", 503, 1)); // Lanlan is live: her room opens
        Intent room = LiveTestSupport.nextStarted(home);
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
        // The user id is passed to the room as a string extra, not a number.
        assertEquals("503", room.getStringExtra("userId"));
        BannerUtils.handleBannerClickJump(home, banner("user", 511, 1)); // Kaka's room has ended
        // Waits until ARouter reports /user/detail as lost, then checks that the lost line carries
        // the banner's id as userId=511.
        idleUntil(() -> lost("/user/detail"));
        assertTrue(lost("userId=511"));
    }

    @Test
    public void reviewStateIsCheckedAgainstTheServerAndStoredPerVersion() {
        // Zeroed before launch so the wait below sees the check that app start makes.
        ReviewUtils.lastCheckTime = 0;
        Activity home = Launcher.launch().get();
        idleUntil(() -> ReviewUtils.lastCheckTime > 0); // the start's check answered
        BannerUtils.handleBannerClickJump(home, banner("web", 0, 0));
        Intent page = LiveTestSupport.nextStarted(home);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        ReviewUtils.setReviewState(true);
        // Reset again so the wait below sees the answer to this check rather than the earlier one;
        // the in-review flag is set to true so that a change to false can be seen.
        ReviewUtils.lastCheckTime = 0;
        // One-element array so the lambda can write a result the test reads afterwards.
        boolean[] notInReview = {false};

        ReviewUtils.checkReviewStateIfNeed(web, status -> notInReview[0] = status);
        idleUntil(() -> ReviewUtils.lastCheckTime > 0);

        assertTrue(notInReview[0]);
        assertFalse(ReviewUtils.isInReview);
        // The stored flag is keyed by app version code; the default of true means the assertion
        // fails if nothing was written.
        assertFalse(PreferenceUtils.instance().getBoolean("review_ver_" + DeviceUtils.getAPPVersionCode(), true));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SimpleDialog);
    }
}
