package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.model.User;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OneVsOneSendErrorTest {

    /** The signed-in viewer calls the anchor as a card's call button does: straight to the dial. */
    private static OneVsOneUserActivity call(String viewer, long anchorId) {
        BackendServer.start();
        LiveTestSupport.signIn(viewer);
        Activity home = LiveTestSupport.launchHome(null);
        User anchor = new User();
        anchor.platformId = anchorId;
        anchor.originId = anchorId - 500;
        anchor.origin = 1;
        OneVsOneHelper.navToOvoCall(home, anchor, "ovo_list", true);
        return Robolectric.buildActivity(OneVsOneUserActivity.class, LiveTestSupport.nextStarted(home)).setup().get();
    }

    @Test
    public void tooLittleBalanceOpensThePayDialogAndTheScreenStays() {
        OneVsOneUserActivity screen = call("Tiantian", 1003); // a balance of 0, Lanlan asks 20 a minute
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null); // -421
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aBusyAnchorIsToldAndTheScreenStays() {
        OneVsOneUserActivity first = call("Qingqing", 1007); // Ajie answers at once: on a call
        idleUntil(() -> first.mMicPresenter.isMicConnecting());
        OneVsOneUserActivity second = call("Lele", 1007);
        idleUntil(() -> "对方正忙".equals(ShadowToast.getTextOfLatestToast())); // -433
        assertFalse(second.isFinishing());
        OneVsOneUserActivityTest.hangUp(first);
    }
}
