/*
 * Exercises the wish-gift feature end to end against a stub backend. A viewer opens the wish
 * dialog from the room's entrance label, assists a wish through the gift box and watches its
 * progress grow to completion. The anchor builds a wish on the push screen, and each invalid step
 * is answered by its toast. The view model rejects a bad count or an empty award before any
 * request. Static helpers find the shown dialogs, collect texts under an id, take spaced taps and
 * fill in the gift selector. Before each test the static double-tap guard is reset, and after each
 * test opened rooms are closed.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.wish.WishDialog;
import qsbk.app.live.ui.wish.WishGiftSelectDialog;
import qsbk.app.live.ui.wish.model.WishGiftItem;
import qsbk.app.live.ui.wish.repository.MakeWishResult;
import qsbk.app.live.ui.wish.repository.WishViewModel;
import qsbk.app.live.ui.wish.widget.WishEntranceLabelView;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WishGiftPresenterTest {

    @Before
    public void noEarlierTap() throws ReflectiveOperationException {
        // a new process remembers no earlier tap (the double-tap guard is static, the clock is per test)
        Field lastClick = AppUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    @After
    public void closeRooms() {
        LivePullActivityTestAccess.closeRooms();
    }

    static WishDialog wishDialog(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a dialog whose view exists counts, so a dialog not yet built or already torn
            // down reads as null, and callers can wait for it to appear or go.
            if (f instanceof WishDialog && f.getView() != null) {
                return (WishDialog) f;
            }
        }
        return null;
    }

    /** The texts under the view whose id is given, in layout order. */
    static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        // Recurses depth-first, checking the view itself before its children, which gives layout
        // order; for a view that is not a group, the loop condition fails at once and the
        // recursion ends.
        if (view.getId() == id && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return texts;
    }

    @Test
    public void aViewerSeesTheWishAssistsThroughTheGiftBoxAndTheRoomHearsItGrowAndComplete() {
        BackendServer.start();
        LiveTestSupport.signIn("Kaka");
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9005); // Momo wishes for 3 Rose (1 sent) and 2 Heart (reached)
        WishEntranceLabelView label = room.findViewById(R.id.wish_anchor_view);
        // Waits for label mode 1, for the label to be shown and for gift 5 to be in the loaded
        // config before the first tap.
        idleUntil(() -> label.getMode() == 1 && label.isShown() && ConfigInfoUtil.instance().getGiftDataById(5) != null);
        tap(label);
        idleUntil(() -> wishDialog(room) != null && wishDialog(room).getView().findViewById(R.id.btn_wish_gift_assist).isShown());
        View rose = wishDialog(room).getView().findViewById(R.id.wish_gift_view_1);
        // One of three sent, so the first slot reads 1/3; the assist tap then closes the dialog
        // and opens the gift box.
        assertEquals("1/3", texts(rose, R.id.tv_wish_progress_desc).get(0));
        tap(rose.findViewById(R.id.btn_wish_gift_assist));

        LiveGiftBox box = room.findViewById(R.id.gift_box);
        idleUntil(() -> box.isShown() && wishDialog(room) == null);
        tap(box.getGiftSendBtn()); // the Rose the box opened on
        // One sent Rose moves the label's progress from 1/3 to 2/3.
        idleUntil(() -> texts(label, R.id.tv_wish_progress_desc).contains("2/3"));

        // The continue-send button sends the same gift again, reaching 3/3, and the completion
        // animation becomes visible.
        tap(room.findViewById(R.id.btn_send_continue));
        View animation = room.findViewById(R.id.wish_gift_anim_view);
        idleUntil(() -> animation.getVisibility() == View.VISIBLE);
        assertTrue(texts(label, R.id.tv_wish_progress_desc).contains("3/3"));
    }

    /** A user's tap, a moment after the last one (a tap right after another one is ignored). */
    static void tap(View view) {
        // Advancing the main looper's clock by a second before each tap keeps the double-tap guard
        // from ignoring it, and idleFor also runs whatever became due in the meantime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /**
     * The push screen of Xiaoyu gone live (her room 9001) once the camera's surface is there; the
     * start tap waits for the config's bitrates once.
     */
    static LivePushActivity liveAnchor() {
        LivePushActivity push = ByteDanceRenderPresenterTest.openPushScreen();
        TextureView camera = push.findViewById(R.id.camera_view);
        // Robolectric has no real camera surface, so the listener is called by hand with a new
        // texture and a 720x1280 size.
        camera.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Counts earlier stream-creation requests, so the check below can tell whether the first
        // start tap made one.
        int started = BackendServer.requests("/v1/live/stream/new").size();
        tap(push.findViewById(R.id.ll_start));
        idleUntil(() -> ConfigInfoUtil.instance().getConfig().bitrate != null);
        // If the first tap made no request because the config's bitrates were not loaded yet, a
        // second tap is taken once they are.
        if (BackendServer.requests("/v1/live/stream/new").size() == started) {
            tap(push.findViewById(R.id.ll_start));
        }
        return push;
    }

    static WishGiftSelectDialog selector(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // isAdded is also required, so a selector being dismissed no longer counts, and waits
            // for null end once it goes.
            if (f instanceof WishGiftSelectDialog && f.getView() != null && f.isAdded()) {
                return (WishGiftSelectDialog) f;
            }
        }
        return null;
    }

    static void assertToast(int text) {
        // Compares against the latest toast only, so each call checks the toast of the step just
        // before it.
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /** The selector's amount field picked and typed in, then its first gift tapped (which re-enables confirm), then confirm. */
    static void confirmTyped(View selector, String amount) {
        EditText field = selector.findViewWithTag("gift_amount_select_et");
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.setText(amount);
        tap(((RecyclerView) selector.findViewById(R.id.rv_wish_add_gift)).getChildAt(0));
        tap(selector.findViewById(R.id.btn_wish_gift_select_confirm));
    }

    @Test
    public void theAnchorMakesAWishOnThePushScreenEachInvalidStepToldByItsToast() {
        LivePushActivity push = liveAnchor();
        WishEntranceLabelView label = push.findViewById(R.id.wish_anchor_view);
        // Waits for label mode 3, the mode before the wish is made; after a successful wish the
        // test expects 2.
        idleUntil(() -> label.getMode() == 3);
        tap(label);
        idleUntil(() -> wishDialog(push) != null);
        View dialog = wishDialog(push).getView();
        idleUntil(() -> dialog.findViewById(R.id.cl_wish_gift_empty_container).isShown());

        tap(dialog.findViewById(R.id.btn_anchor_make_wish)); // no gift: the selector opens on the first slot
        assertToast(R.string.wish_add_gift_make_wish_illegal);
        idleUntil(() -> selector(push) != null);
        View selector = selector(push).getView();
        idleUntil(() -> ((RecyclerView) selector.findViewById(R.id.rv_wish_add_gift)).getChildCount() > 0);
        // 1001 is refused as over the maximum and 0 as too small; each refusal leaves the selector
        // open, so the same view serves the next try.
        confirmTyped(selector, "1001");
        assertToast(R.string.wish_add_gift_illegal_count_max);
        confirmTyped(selector, "0");
        assertToast(R.string.wish_add_gift_illegal_count);
        // The preset tagged with index 1 is the amount 10, which the slot's field shows after
        // confirm.
        tap(selector.findViewWithTag("gift_amount_select_1")); // 10
        tap(selector.findViewById(R.id.btn_wish_gift_select_confirm));
        idleUntil(() -> selector(push) == null);
        View star = dialog.findViewById(R.id.wish_gift_view_1);
        assertEquals("10", ((TextView) star.findViewById(R.id.et_anchor_wish_gift_edit)).getText().toString());

        tap(dialog.findViewById(R.id.wish_gift_view_2).findViewById(R.id.cl_wish_gift_empty_container));
        idleUntil(() -> selector(push) != null);
        View second = selector(push).getView();
        tap(second.findViewWithTag("gift_amount_select_1"));
        // The second slot's selector also starts on the first gift, which the first slot already
        // holds, so confirm is refused as a duplicate and the back button closes the selector.
        tap(second.findViewById(R.id.btn_wish_gift_select_confirm)); // the first gift again
        assertToast(R.string.wish_add_gift_illegal_duplicate);
        tap(second.findViewById(R.id.iv_wish_add_gift_back));

        tap(dialog.findViewById(R.id.btn_anchor_make_wish)); // no award: its picker opens
        assertToast(R.string.wish_add_gift_illegal_award);
        Button pick = null;
        // The award picker's confirm button is found by its text among all touchables of the
        // window; if several match, the last one wins.
        for (View v : dialog.getRootView().getTouchables()) {
            if (v instanceof Button && RuntimeEnvironment.getApplication().getString(R.string.setting_confirm).contentEquals(((Button) v).getText())) {
                pick = (Button) v;
            }
        }
        tap(pick); // the first award text
        tap(dialog.findViewById(R.id.btn_anchor_make_wish));
        idleUntil(() -> wishDialog(push) == null);
        assertToast(R.string.wish_make_succeed);
        assertEquals(2, label.getMode());
        // The request carries only the one wished gift, with count 10 and the first award text;
        // the second slot was left empty.
        assertTrue(BackendServer.requests("/user/wish/gift").get(0).contains("wish=[{\"gid\":19,\"cnt\":10,\"rwd\":\"唱一首歌\"}]"));
    }

    @Test
    public void aWishWithAnInvalidCountOrNoAwardIsRefusedBeforeAnyRequest() {
        WishViewModel model = new WishViewModel(RuntimeEnvironment.getApplication());
        // A count of 1001 is over the maximum, so the model posts result code 2 with the failing
        // item and shows its toast, with no request made.
        WishGiftItem tooMany = new WishGiftItem(19, 1001, "比心", 0);
        model.makeWishGift(Arrays.asList(tooMany));
        assertEquals(new MakeWishResult(2, tooMany), model.getMakeWishGiftLiveData().getValue());
        assertToast(R.string.wish_add_gift_illegal_count_max);

        WishGiftItem noAward = new WishGiftItem(19, 10, " ", 0);
        // The first item passes; the second has only a space as its award, so the check stops
        // there and posts code 3 with that item.
        model.makeWishGift(Arrays.asList(new WishGiftItem(21, 1, "比心", 0), noAward));
        assertEquals(new MakeWishResult(3, noAward), model.getMakeWishGiftLiveData().getValue());
        assertToast(R.string.wish_add_gift_illegal_award);
    }
}
