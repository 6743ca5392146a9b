/*
 * Covers the greeting button on a 1v1 list card. The first test signs in a user who pays with
 * coins and taps the button on the first anchor's card. It then follows the state the tap leaves:
 * the model flagged as greeted, one new /im/hit_on request, a stat event and an entry in
 * OvoSaidHiCache. A second tap opens the chat route instead of posting, and a forced refresh keeps
 * the greeted state. The second test signs in a user without coins, checks that the tap opens the
 * pay dialog instead, and that its positive button starts RechargeActivity.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.pay.ui.RechargeActivity;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OvoListSayHiTest {

    @Test
    public void sayHiPostsThenTheCardOpensTheChat() {
        BackendServer.start();
        LiveTestSupport.signIn("Xiaolin");
        Activity home = LiveTestSupport.launchHome("ovolist");
        PageRefreshRecyclerView<OvoAdapter.OvoItemEntity> refresher = LiveTestSupport.page(home, OvoListFragment.class)
                .getView().findViewById(R.id.ovo_list_frag_prv);
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        RecyclerView list = refresher.getRecyclerView();
        // The model object itself is kept: the refresh later compares identity against it to tell
        // when the list has been replaced.
        OneVsOne lanlan = refresher.getData().get(0).getOvo();
        assertFalse(lanlan.isSaidHi());

        // The backend's request log is compared against this count instead of zero, and the new
        // request is read at index sent.
        int sent = BackendServer.requests("/im/hit_on").size(); // the stand-in runs on across test classes
        View start = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ovo_list_item_sdv_start);
        start.performClick();
        // The greeted flag is set asynchronously, so the test waits on the model before reading
        // the toast.
        idleUntil(lanlan::isSaidHi);
        assertEquals("搭讪成功", ShadowToast.getTextOfLatestToast());
        List<String> posts = BackendServer.requests("/im/hit_on");
        assertEquals(sent + 1, posts.size());
        // The logged request is the path followed by its parameters. 503 is Lanlan's anchor id, as
        // the card-tap test's list-click stat also shows.
        assertEquals("/im/hit_on?{to_source=1, to_source_id=503}", posts.get(sent));
        JSONObject stat = LiveTestSupport.statEvents("mobile_hit_on_click").get(0);
        assertEquals(1, stat.optInt("position"));
        assertEquals(1, stat.optInt("cost_type")); // paid with coins: Xiaolin holds no free greeting card
        assertTrue(OvoSaidHiCache.INSTANCE.isSaidHiOfList(lanlan));

        // greeted: the same button now opens the chat session (not in the build yet: a lost route)
        List<String> again = idleUntilAnswered(() ->
                list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ovo_list_item_sdv_start).performClick());
        // The second tap shows up only as an ARouter onLost log naming /im/session. The loop ORs
        // over every log line, and again must hold no /im/hit_on request, so a second greeting
        // post fails the test.
        boolean chat = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ARouter::")) {
            chat |= item.msg.contains("onLost") && item.msg.contains("/im/session");
        }
        assertTrue(chat);
        assertTrue(again.stream().noneMatch(url -> url.contains("/im/hit_on")));

        // a reload keeps the greeting: the backend now answers the chat button for Lanlan
        ((OvoListFragment) LiveTestSupport.page(home, OvoListFragment.class)).forceRefresh();
        // The test waits until the first item is a different OneVsOne instance, so the check below
        // reads the reloaded data, not the object that was greeted locally.
        idleUntil(() -> !refresher.isRefreshing() && refresher.getData().get(0).getOvo() != lanlan);
        assertTrue(refresher.getData().get(0).getOvo().isSaidHi());
    }

    @Test
    public void sayHiWithoutCoinsOffersRecharge() {
        BackendServer.start();
        LiveTestSupport.signIn("Tiantian"); // no coins, no free greeting card
        FragmentActivity home = (FragmentActivity) LiveTestSupport.launchHome("ovolist");
        PageRefreshRecyclerView<OvoAdapter.OvoItemEntity> refresher = LiveTestSupport.page(home, OvoListFragment.class)
                .getView().findViewById(R.id.ovo_list_frag_prv);
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        refresher.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ovo_list_item_sdv_start).performClick();
        // The pay dialog is a fragment added under the tag pay_dialog, and the greeting is not
        // applied while it is open.
        idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null);
        assertFalse(refresher.getData().get(0).getOvo().isSaidHi());

        DialogFragment pay = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("pay_dialog");
        // Pending transactions are run so the dialog fragment has its Dialog before the positive
        // button is looked up in it.
        home.getSupportFragmentManager().executePendingTransactions();
        pay.getDialog().findViewById(R.id.positive).performClick();
        JSONObject stat = LiveTestSupport.statEvents("mobile_pay_dialog_click").get(0);
        // Tapping the positive button records action recharge and starts RechargeActivity.
        assertEquals("recharge", stat.optString("action"));
        assertEquals(RechargeActivity.class.getName(), LiveTestSupport.nextStarted(home).getComponent().getClassName());
    }
}
