/*
 * Exercises the call screen when a route opens it instead of the user dialling: once with a room
 * id that invites the user, and once as a system call marked with fake_call. The helper open signs
 * the user in, grants RECORD_AUDIO before navigation, then builds OneVsOneUserActivity from the
 * intent the route started on the home activity. Each accepted call ends through
 * OneVsOneUserActivityTest.hangUp, which waits until the mic presenter stops connecting.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OneVsOneInvitedCallTest {

    /** The call screen as a link or notification opens it for the signed-in user. */
    private static OneVsOneUserActivity open(String user, Postcard route) {
        BackendServer.start();
        LiveTestSupport.signIn(user);
        Activity home = LiveTestSupport.launchHome(null);
        // The microphone permission is granted before navigation, so the activity finds it held
        // from its first lifecycle step.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        route.navigation(home);
        return Robolectric.buildActivity(OneVsOneUserActivity.class, LiveTestSupport.nextStarted(home)).setup().get();
    }

    @Test
    public void invitedByRoomIdTheUserAcceptsAndALowBalanceLeadsToRecharge() {
        // Lanlan's room (20 a minute) invites Xiaoyu, whose balance is 0
        OneVsOneUserActivity screen = open("Xiaoyu", ARouter.getInstance().build(ARouterConstants.Path.OneVsOne.DETAIL).withString("id", "71003"));
        // The accept button is checked only after the socket presenter reports ringing.
        idleUntil(() -> screen.mWebSocketPresenter.isRing()); // back on the socket, the room's invitation rings
        assertTrue(screen.findViewById(R.id.btn_accept).isShown());
        assertEquals("Lanlan", screen.getPeer().name); // from the room's lookup
        screen.findViewById(R.id.btn_accept).performClick();
        // Accepting moves the mic presenter into connecting; the balance alert is awaited only
        // after that.
        idleUntil(() -> screen.mMicPresenter.isMicConnecting());

        // the server's alert: the balance runs out within the minute; its tap goes to recharge
        idleUntil(() -> screen.findViewById(R.id.container_balance_alert).isShown());
        screen.findViewById(R.id.container_balance_alert).performClick();
        // The recharge screen is started from the call screen, so its intent is read there and
        // matched by class name.
        assertEquals("qsbk.app.pay.ui.RechargeActivity", LiveTestSupport.nextStarted(screen).getComponent().getClassName());
        OneVsOneUserActivityTest.hangUp(screen);
    }

    @Test
    public void aSystemCallIsAcceptedIntoARealDialOrHungUp() {
        // The same postcard is navigated twice, so each call to open builds a fresh screen for it.
        Postcard fake = ARouter.getInstance().build(ARouterConstants.Path.OneVsOne.DETAIL)
                .withString("fake_call", "1").withString("fake_call_room_id", "71005");
        OneVsOneUserActivity hungUp = open("Dabai", fake);
        idleUntil(() -> hungUp.findViewById(R.id.btn_accept).isShown());
        // The hang-up count is taken before the click so the wait below detects the request this
        // click causes.
        int hangups = BackendServer.requests("/v1/onematch/fakecall/hangup").size();
        hungUp.findViewById(R.id.btn_hand_off).performClick();
        // The screen finishes at once on the click, while the fakecall/hangup request reaches the
        // backend later, hence the wait that follows.
        assertTrue(hungUp.isFinishing());
        idleUntil(() -> BackendServer.requests("/v1/onematch/fakecall/hangup").size() > hangups);

        OneVsOneUserActivity accepted = open("Dabai", fake);
        idleUntil(() -> accepted.findViewById(R.id.btn_accept).isShown());
        accepted.findViewById(R.id.btn_accept).performClick(); // no longer fake: call/valid, then the dial
        idleUntil(() -> accepted.mMicPresenter.isMicConnecting());
        // The peer's name is checked after the mic connects, once the real dial has filled it in.
        assertEquals("Momo", accepted.getPeer().name);
        OneVsOneUserActivityTest.hangUp(accepted);
    }
}
