/*
 * Drives the backpack and shop screens in Robolectric against a local backend, checking goods use,
 * an enter-effect preview, buying for coins and the sign-in gate. Each test signs a user in, or
 * doesn't, and opens its screen by router path from a launched home screen. It then reads one
 * pager tab's goods through page, which switches the pager, waits until that tab has data and has
 * stopped refreshing, and lays the list out so rows can be found. Taps that send requests run
 * inside idleUntilAnswered, whose returned list holds the requests sent, so the endpoint can be
 * checked before toasts, balances and dialogs are asserted.
 */
package qsbk.app.live.ui.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketViewModel;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.stub.signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    @Before
    public void startBackend() {
        // Runs before each test, so the goods lists and the enable and pay requests below all get
        // answers.
        BackendServer.start();
    }

    /** Opens the route from the home screen as the app does, and starts the screen it led to. */
    private static FragmentActivity open(String path, Class<? extends FragmentActivity> type) {
        // Navigating from a launched home screen lets ARouter resolve the path as the app does;
        // the started intent is captured rather than run.
        Activity home = LiveTestSupport.launchHome("livelist");
        ARouter.getInstance().build(path).navigation(home);
        Intent next = LiveTestSupport.nextStarted(home);
        // The route must lead to the expected class before the activity is built from that intent.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its pager and page
        // fragments exist when page is called.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The shown page's goods list, once loaded. */
    private static RecyclerView page(FragmentActivity market, int tab) {
        ((ViewPager) market.findViewById(R.id.market_pager)).setCurrentItem(tab, false);
        // Three conditions: a resumed page fragment, at least one data entry, and no refresh in
        // progress, so rows read next are not swapped out by a reload.
        idleUntil(() -> shownPage(market) != null && shownPage(market).mRefreshRecyclerView.dataSize() > 0
                && !shownPage(market).mRefreshRecyclerView.isRefreshing());
        RecyclerView list = shownPage(market).mRefreshRecyclerView.getRecyclerView();
        // The list is measured and laid out at a fixed 1080 by 1920 so the adapter binds rows and
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Several page fragments can sit in the child manager at once, so only the resumed one counts
     * as shown; this returns null until one resumes, which the wait in page depends on.
     */
    private static MarketListFragment shownPage(FragmentActivity market) {
        for (Fragment f : market.getSupportFragmentManager().findFragmentById(R.id.market_container).getChildFragmentManager().getFragments()) {
            if (f instanceof MarketListFragment && f.isResumed()) {
                return (MarketListFragment) f;
            }
        }
        return null;
    }

    private static LiveMarketViewModel goods(FragmentActivity market, int position) {
        // Goods come from the inner list of the first data entry, so position counts goods inside
        // that entry, not adapter rows.
        return shownPage(market).mRefreshRecyclerView.getData().get(0).list.get(position);
    }

    private static View row(RecyclerView list, int position, int id) {
        // Only works after page has laid the list out; positions that are not bound have no
        // holder.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void backpackUsesGoodsAndPreviewsAnEnterEffect() {
        LiveTestSupport.signIn("Qingqing"); // 750 coins
        FragmentActivity bag = open("/live/bag", BagActivity.class);

        // avatar frames: the worn frame comes off, the balance follows the answer
        RecyclerView frames = page(bag, 0);
        assertEquals("卸下", ((TextView) row(frames, 0, R.id.market_item_action)).getText().toString());
        // The held balance is changed before the tap, so reading 750 afterwards shows it was
        // refreshed from the server's answer.
        AppUtils.getInstance().getUserInfoProvider().setBalance(1, -1);
        List<String> sent = idleUntilAnswered(() -> row(frames, 0, R.id.market_item_action).performClick());
        // Taking the worn frame off still goes out as the enable call for avatar frames.
        assertTrue(sent.get(0).contains("/v2/backpack/enable/avatar/frame"));
        assertEquals("已停止使用", ShadowToast.getTextOfLatestToast());
        assertEquals(750, AppUtils.getInstance().getUserInfoProvider().getBalance());
        // The in-use flag is waited for rather than asserted at once, since it changes only once
        // the answer is handled.
        idleUntil(() -> !goods(bag, 0).isUsing());

        // medals: a tap puts one on
        RecyclerView medals = page(bag, 4);
        // goods now reads the medals page, because shownPage follows the resumed fragment after
        // the pager moved to tab 4.
        assertFalse(goods(bag, 0).isUsing());
        idleUntilAnswered(() -> row(medals, 0, R.id.market_item_action).performClick());
        assertEquals("使用成功", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> goods(bag, 0).isUsing());

        // enter effects: the preview plays once the effect's resource is downloaded
        RecyclerView effects = page(bag, 2);
        ConfigInfoUtil.instance().updateConfigInfo(true); // this run's files: the resource comes again
        // The preview needs the effect resource downloaded, so the config refresh above must
        // finish fetching enter_31 before the tap.
        idleUntil(() -> GiftResHelper.instance().isGiftResDownloaded("enter_31"));
        row(effects, 0, R.id.market_item_preview).performClick();
        // The preview plays on the bag screen itself, with the signed-in user's name in the enter
        // text.
        assertEquals(View.VISIBLE, bag.findViewById(R.id.enter_anim_view).getVisibility());
        assertEquals("Qingqing 进入直播间", ((TextView) bag.findViewById(R.id.enter_anim_text)).getText().toString());
    }

    @Test
    public void shopBuysGoodsForCoins() {
        LiveTestSupport.signIn("Dabai"); // 450 coins
        FragmentActivity store = open("/live/store", MarketActivity.class);
        RecyclerView frames = page(store, 0);
        assertEquals(View.GONE, row(frames, 1, R.id.market_item_action).getVisibility()); // not sold for coins

        // the row opens the goods' detail
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof GoodsDetailInfoDialog);
        assertEquals("佩戴后头像四周环绕金光", ((TextView) detail.findViewById(R.id.goods_detail_desc)).getText().toString());
        detail.dismiss();

        row(frames, 0, R.id.market_item_action).performClick();
        // The confirm is a DialogFragment added by a transaction; running pending transactions
        // lets findFragmentByTag find it.
        store.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("market_pay");
        idleUntilAnswered(() -> confirm.getDialog().findViewById(R.id.positive).performClick());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MarketPaySuccessDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The balance goes from 450 to 350, so the first frame costs 100 coins in the backend's
        // data.
        assertEquals(350, AppUtils.getInstance().getUserInfoProvider().getBalance());
        // Pending transactions run again so the confirm's removal after the purchase is applied
        // before it is looked up.
        store.getSupportFragmentManager().executePendingTransactions();
        assertNull(store.getSupportFragmentManager().findFragmentByTag("market_pay"));
    }

    @Test
    public void tooFewCoinsBuysNothing() {
        LiveTestSupport.signIn("Tiantian"); // no coins
        FragmentActivity store = open("/live/store", MarketActivity.class);
        RecyclerView frames = page(store, 0);
        row(frames, 0, R.id.market_item_action).performClick();
        store.getSupportFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) store.getSupportFragmentManager().findFragmentByTag("market_pay");
        List<String> sent = idleUntilAnswered(() -> confirm.getDialog().findViewById(R.id.positive).performClick());
        // The pay request is still sent; the refusal comes back from the server, so no success
        // dialog shows and the balance stays 0.
        assertTrue(sent.get(0).contains("/v2/mall/pay/goods"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof MarketPaySuccessDialog);
        assertEquals(0, AppUtils.getInstance().getUserInfoProvider().getBalance());
        assertNotNull(store.getSupportFragmentManager().findFragmentByTag("market_pay")); // the confirm stays
    }

    @Test
    public void goodsDetailAsksToSignIn() {
        // No user is signed in here, so a row tap starts the sign-in screen instead of opening the
        // detail.
        FragmentActivity store = open("/live/store", MarketActivity.class);
        RecyclerView frames = page(store, 0);
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof GoodsDetailInfoDialog);
        assertEquals(SignInActivity.class.getName(), LiveTestSupport.nextStarted(store).getComponent().getClassName());
    }
}
