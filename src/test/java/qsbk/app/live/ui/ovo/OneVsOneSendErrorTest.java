/*
 * Checks how the call screen reacts to error codes while dialling an anchor. The helper call signs
 * a viewer in and dials as a list card does, deriving originId as platformId minus 500, so 1003
 * gives 503 and 1007 gives 507. Some tests wait for the backend's error, and others parse a
 * LiveSendErrorMessage with Gson and pass it straight to the socket presenter, which lets one
 * screen receive several codes in turn.
 */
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

import com.google.gson.Gson;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.model.LiveSendErrorMessage;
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
        // The pay dialog is found by its fragment tag, and the screen staying open shows this
        // error only opens the dialog.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null); // -421
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aBusyAnchorIsToldAndTheScreenStays() {
        OneVsOneUserActivity first = call("Yoyo", 1007); // Ajie answers at once: on a call
        // The first call must be connecting before the second viewer dials, so the anchor is
        // already on a call when the second call arrives.
        idleUntil(() -> first.mMicPresenter.isMicConnecting());
        OneVsOneUserActivity second = call("Lele", 1007);
        idleUntil(() -> "对方正忙".equals(ShadowToast.getTextOfLatestToast())); // -433
        assertFalse(second.isFinishing());
        // The first call is hung up at the end so that call does not stay connecting.
        OneVsOneUserActivityTest.hangUp(first);
    }

    @Test
    public void anAuthErrorAsksForTheAuthAndACloseCodeClosesTheScreen() {
        OneVsOneUserActivity screen = call("Tiantian", 1003);
        // The pay dialog is awaited first so the auth dialog can be told apart from it by tag.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null);
        screen.mWebSocketPresenter.receiveMessageAndRefreshUI(new Gson().fromJson(
                "{\"p\":9,\"m\":{\"e\":-422,\"c\":\"请先完成实名认证\"}}", LiveSendErrorMessage.class));
        // Any DialogFragment not tagged pay_dialog counts as the auth request.
        idleUntil(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogFragment && !"pay_dialog".equals(f.getTag())));
        assertFalse(screen.isFinishing()); // -422 only asks
        // The second code is handled by the same screen that already shows the auth dialog.
        screen.mWebSocketPresenter.receiveMessageAndRefreshUI(new Gson().fromJson(
                "{\"p\":9,\"m\":{\"e\":-430,\"c\":\"对方暂时无法接听\"}}", LiveSendErrorMessage.class));
        idleUntil(screen::isFinishing); // any other code of -400..-599 but the busy ones closes
        // The closing code's text is shown as a toast before the screen ends.
        assertEquals("对方暂时无法接听", ShadowToast.getTextOfLatestToast());
    }
}
