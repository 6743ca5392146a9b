/*
 * Exercises the recharge screen opened through the user info provider's toPay. openRecharge waits
 * until the pack list has four items and the WeChat limit of 500 from the remote config is loaded,
 * then measures and lays out the list so the pack view holders exist. tapPack advances the main
 * looper by one second before each tap so that AppUtils' double-tap guard lets the tap through.
 * The Before hook resets that guard's static time and the After hook clears BillingService's paid
 * flag, so neither carries over between tests.
 */
package qsbk.app.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.pay.R;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.stub.billing.BillingService;
import qsbk.app.stub.signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Before
    public void startBackend() throws ReflectiveOperationException {
        BackendServer.start();
        // a new process remembers no earlier tap (the double-tap guard is static, the clock is per test)
        Field lastClick = AppUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // The field is written through reflection with setAccessible. Writing 0 makes the first
        // tap of each test count as far from any earlier one.
        lastClick.setLong(null, 0);
    }

    @After
    public void unpaidAgain() {
        BillingService.setPaidForTest(false);
    }

    /** The recharge screen as the app opens it (toPay), with its packs and the remote config loaded. */
    private static RechargeActivity openRecharge() {
        Activity home = LiveTestSupport.launchHome("livelist");
        AppUtils.getInstance().getUserInfoProvider().toPay(home, 0);
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, LiveTestSupport.nextStarted(home)).setup().get();
        RecyclerView list = recharge.findViewById(R.id.recharge_list);
        // The WeChat limit must be loaded before a pack is tapped, because the pay-way dialog
        // hides WeChat for a price above it, such as 648 against 500.
        idleUntil(() -> list.getAdapter().getItemCount() == 4 && ConfigInfoUtil.instance().getWechatPayMax() == 500);
        // Without this measure and layout pass the RecyclerView has no children, so
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return recharge;
    }

    /** Taps a pack's pay button (well after any earlier tap) and returns the dialog that opened. */
    private static Dialog tapPack(RechargeActivity recharge, int position) {
        // One second of idle time separates this tap from the previous one, which is enough for
        // the double-tap guard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = recharge.findViewById(R.id.recharge_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_pay).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rechargePaysThroughTheBillingService() {
        LiveTestSupport.signIn("Mimi"); // 900 coins
        RechargeActivity recharge = openRecharge();
        assertEquals("余额：900钻", ((TextView) recharge.findViewById(R.id.recharge_balance)).getText().toString());

        tapPack(recharge, 3); // display only
        assertEquals("请联系客服充值", ShadowToast.getTextOfLatestToast());

        Dialog big = tapPack(recharge, 2); // 648 yuan: above what WeChat takes
        assertTrue(big instanceof ChoosePayWayDialog);
        assertEquals("支付648元", ((TextView) big.findViewById(R.id.tv_price)).getText().toString());
        assertEquals(View.GONE, big.findViewById(R.id.pay_wechat).getVisibility());
        big.dismiss();
        ((RecyclerView) recharge.findViewById(R.id.recharge_list)).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_pay).performClick();
        assertSame(big, ShadowDialog.getLatestDialog()); // a quick second tap opens nothing

        // the billing service answers unpaid: nothing is credited
        Dialog small = tapPack(recharge, 0);
        // Pack 0 is within the WeChat limit, so the WeChat option is visible, unlike for the 648
        // pack.
        assertEquals(View.VISIBLE, small.findViewById(R.id.pay_wechat).getVisibility());
        small.findViewById(R.id.pay_ali).performClick();
        idleUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid answer shows the unfinished toast and credits nothing, so the balance stays at
        // 900.
        assertEquals(900, AppUtils.getInstance().getUserInfoProvider().getBalance());

        // a test's paid answer: the order is credited, the new balance and the success dialog show
        BillingService.setPaidForTest(true);
        tapPack(recharge, 0).findViewById(R.id.pay_wechat).performClick();
        idleUntil(() -> recharge.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PaySuccessDialog));
        // The paid answer for pack 0 adds 60 coins, so 900 becomes 960, and the balance label is
        // updated to match.
        assertEquals(960, AppUtils.getInstance().getUserInfoProvider().getBalance());
        assertEquals("余额：960钻", ((TextView) recharge.findViewById(R.id.recharge_balance)).getText().toString());
    }

    @Test
    public void choosingAPayWaySignedOutAsksToSignIn() {
        // Nobody is signed in here. Choosing a pay way starts SignInActivity, and the pay dialog
        // stays open behind it.
        RechargeActivity recharge = openRecharge();
        Dialog dialog = tapPack(recharge, 0);
        dialog.findViewById(R.id.pay_ali).performClick();
        assertEquals(SignInActivity.class.getName(), LiveTestSupport.nextStarted(recharge).getComponent().getClassName());
        assertTrue(dialog.isShowing());
    }
}
