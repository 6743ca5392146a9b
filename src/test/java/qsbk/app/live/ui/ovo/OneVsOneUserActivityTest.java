/*
 * Drives the call screen from the 1v1 entry, where it recommends anchors, through a dial, a
 * hang-up and the grade dialog. openPickAnchorScreen opens the screen by route with from set to
 * ovo_list_entry, grants RECORD_AUDIO and CAMERA after setup, and waits for the first recommended
 * anchor in mOneVsOne; hangUp ends a call and waits until the mic presenter stops connecting. Both
 * helpers are package-visible and are also used by the other call tests. Time is advanced with
 * ShadowLooper, so a minute of call passes at once.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OneVsOneUserActivityTest {

    /** The 1v1 entry's screen as the app opens it for the signed-in viewer. */
    static OneVsOneUserActivity openPickAnchorScreen(String viewer) {
        BackendServer.start();
        LiveTestSupport.signIn(viewer);
        Activity home = LiveTestSupport.launchHome(null);
        // The from extra ovo_list_entry is what makes the screen open in its anchor-picking mode.
        ARouter.getInstance().build(ARouterConstants.Path.OneVsOne.DETAIL).withString("from", "ovo_list_entry").navigation(home);
        OneVsOneUserActivity screen = Robolectric.buildActivity(OneVsOneUserActivity.class, LiveTestSupport.nextStarted(home))
                .setup().get();
        // Permissions are granted after setup but before any dial, so a dial started later finds
        // them held.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // mOneVsOne stays null until the recommended anchor has loaded; the tests read its price
        // and live state.
        idleUntil(() -> screen.mOneVsOne != null);
        return screen;
    }

    /** Hangs up a call in progress and waits for the server's end (the stand-in's room is free again). */
    static void hangUp(OneVsOneUserActivity screen) {
        screen.findViewById(R.id.btn_hand_off).performClick();
        // Waiting until the mic stops connecting makes the next call in a test start only after
        // this one has ended.
        idleUntil(() -> !screen.mMicPresenter.isMicConnecting());
    }

    @Test
    public void aDateWithTheRecommendedAnchorRunsAndEndsWithTheGrade() {
        OneVsOneUserActivity screen = openPickAnchorScreen("Ajie");
        // the countdown (instant here: Robolectric's frames advance the clock) brings the next anchor, again and again
        assertEquals(screen.mOneVsOne.isLive() ? "观看直播" : "开始约会", ((TextView) screen.findViewById(R.id.tv_start)).getText().toString());
        // More than three recommend requests show that the countdown has fetched new anchors
        // several times.
        idleUntil(() -> BackendServer.requests("/v1/onematch/recommend").size() > 3);

        screen.findViewById(R.id.btn_random).performClick(); // the next anchor, dialled at once
        idleUntil(() -> screen.mMicPresenter.isMicConnecting()); // the stand-in's anchor answers: prepare
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_hand_off).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_call_income).getVisibility());
        // At least one recorded call/valid request shows the check ran before the dial.
        assertTrue(BackendServer.requests("/v1/onematch/call/valid").size() > 0);

        screen.findViewById(R.id.btn_hand_off).performClick();
        // Hanging up leads to the grade dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCallPastAMinuteIsGradedAtItsLengthAndPaysTwoMinutes() {
        OneVsOneUserActivity screen = openPickAnchorScreen("Ajie");
        screen.findViewById(R.id.btn_random).performClick();
        idleUntil(() -> screen.mMicPresenter.isMicConnecting());
        // The price is read before the call runs so the expected charge can be computed from it.
        long price = screen.mOneVsOne.price;
        ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS); // the call runs a minute and some

        screen.findViewById(R.id.btn_hand_off).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        Dialog grade = ShadowDialog.getLatestDialog();
        // Only the minute part is checked: 65 seconds shows as 01: followed by the seconds.
        assertTrue(((TextView) grade.findViewById(R.id.tv_talk_time)).getText().toString().startsWith("01:"));
        // 65 seconds span two started minutes, so the diamonds equal twice the price; for a price
        // of 20 that is 40.
        assertEquals(String.valueOf(2 * price), ((TextView) grade.findViewById(R.id.tv_diamond)).getText().toString());
    }

    @Test
    public void aFreeDateCardCallsWithoutBalanceAndIsUsedUp() {
        OneVsOneUserActivity screen = openPickAnchorScreen("Ruirui"); // no coins, two free date cards
        // The start label includes the number of free calls left, two here.
        assertEquals("免费约会\n(免费2次)", ((TextView) screen.findViewById(R.id.tv_start)).getText().toString());
        screen.findViewById(R.id.btn_random).performClick();
        idleUntil(() -> screen.mMicPresenter.isMicConnecting()); // call/valid passes, the anchor answers
        // Five seconds of call give any balance alert time to appear; it stays GONE because the
        // call is free.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.findViewById(R.id.container_balance_alert).getVisibility()); // nothing to pay
        hangUp(screen);

        // Reopening the screen loads the free-card count again, now one lower after the finished
        // call.
        OneVsOneUserActivity again = openPickAnchorScreen("Ruirui");
        assertEquals("免费约会\n(免费1次)", ((TextView) again.findViewById(R.id.tv_start)).getText().toString());
    }
}
