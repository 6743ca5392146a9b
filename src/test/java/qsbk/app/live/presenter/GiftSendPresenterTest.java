/*
 * Tests sending gifts from a room's gift box: paying for a gift and sending it again, the pay
 * dialog when the user has no coins, and opening the box on a gift chosen by id. openGiftBox taps
 * the gift button and waits until the current page's grid is laid out; gift reads an item of that
 * grid's adapter. The first test counts the backend's room frames for Rose gifts against a
 * baseline, because those frames build up across tests, and checks the balance after reopening the
 * box.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import qsbk.app.core.model.GiftData;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class GiftSendPresenterTest {

    @After
    public void closeRooms() {
        LivePullActivityTestAccess.closeRooms();
    }

    /** The gift grid of the box's page shown, once laid out. */
    static RecyclerView openGiftBox(LivePullActivity room) {
        room.findViewById(R.id.btn_gift).performClick();
        LiveGiftBox box = room.findViewById(R.id.gift_box);
        ViewPager pager = box.getViewPager();
        // The current page is found by its position tag, and it counts as ready only when its grid
        // has children.
        idleUntil(() -> pager.getAdapter().getCount() > 0 && pager.findViewWithTag(pager.getCurrentItem()) != null
                && ((RecyclerView) pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.recycler_view)).getChildCount() > 0);
        return pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.recycler_view);
    }

    static GiftData gift(RecyclerView grid, int position) {
        // The adapter's item at that position, cast to GiftData.
        return (GiftData) ((GiftBoxAdapter) grid.getAdapter()).getItems().get(position);
    }

    @Test
    public void aGiftChosenInTheBoxIsPaidAndShowsAndContinueSendSendsMore() {
        BackendServer.start();
        LiveTestSupport.signIn("Qingqing");
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        RecyclerView grid = openGiftBox(room);
        LiveGiftBox box = room.findViewById(R.id.gift_box);
        TextView balance = box.findViewById(R.id.tv_gift_balance);
        idleUntil(() -> balance.getText().length() > 0);
        long coins = Long.parseLong(balance.getText().toString());
        // Sending is off until a gift is picked.
        assertFalse(box.getGiftSendBtn().isEnabled());
        // The frame count is a baseline, not zero, because the backend keeps frames from earlier
        // tests.
        long roses = roses(); // earlier tests' too

        grid.getChildAt(0).performClick(); // Rose, 10 coins
        assertTrue(gift(grid, 0).selected);
        box.getGiftSendBtn().performClick();
        // The room's own line is checked with no idle, so it must appear as soon as send is
        // tapped.
        assertTrue(LivePullActivityTestAccess.lines(room).contains("Qingqing: 送出礼物 5 x1"));
        idleUntil(() -> roses() >= roses + 1);

        View sendContinue = room.findViewById(R.id.btn_send_continue);
        // After a send, the continue-send button's frame is shown.
        assertEquals(View.VISIBLE, room.findViewById(R.id.fl_send_continue).getVisibility());
        sendContinue.performClick();
        idleUntil(() -> roses() >= roses + 2);

        room.mGiftSendPresenter.hideChooseGift();
        openGiftBox(room);
        // Reopening the box reloads the balance: two Roses at 10 coins each leave the start minus
        // 20.
        idleUntil(() -> String.valueOf(coins - 20).contentEquals(balance.getText()));
    }

    /** The Rose gifts the live room stand-in has handled so far. */
    private static long roses() {
        // Counts recorded frames holding both text pieces; gift 5 is the Rose here.
        return BackendServer.roomFrames().stream().filter(f -> f.contains("\"p\":6") && f.contains("\"i\":5")).count();
    }

    @Test
    public void withoutCoinsTheGiftOpensThePayDialog() {
        BackendServer.start();
        LiveTestSupport.signIn("Tiantian"); // no coins
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9002);
        RecyclerView grid = openGiftBox(room);
        grid.getChildAt(1).performClick(); // Heart, 20 coins
        room.findViewById(R.id.gift_box).findViewById(R.id.btn_gift_send).performClick();
        // Without coins the send ends in a fragment tagged "pay_dialog", which this waits for.
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null);
    }

    @Test
    public void aGiftChosenByIdOpensTheBoxOnIt() {
        BackendServer.start();
        LiveTestSupport.signIn("Lele");
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9001);
        RecyclerView grid = openGiftBox(room);
        room.mGiftSendPresenter.hideChooseGift();
        // Opens the box on gift id 9 rather than a position.
        room.mGiftSendPresenter.showLiveGiftBox(9); // Cake, third of the first page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the box selects it once its page is laid out
        // The grid from the first opening is read again; the gift at position 2 must be the
        // selected one.
        assertTrue(gift(grid, 2).selected);
        assertTrue(room.findViewById(R.id.gift_box).isShown());
    }
}
