/*
 * Opens the level screen by route for a signed-in user and checks both pager pages. The user page
 * shows its level, progress text and bar, server privileges with a tap-to-show description, and an
 * intro toggle. The anchor page falls back to local privileges that open nothing. shownPage waits
 * until the wanted fragment's progress text is filled in, which marks its data as bound, then lays
 * the page out so privilege rows can be found.
 */
package qsbk.app.live.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.utils.FontUtils;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LiveLevelTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static View shownPage(LiveLevelActivity activity, Class<? extends LiveLevelFragment> type) {
        // Empty progress text means the fragment has not bound its data yet, so non-empty text is
        // the signal that it has loaded.
        idleUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f)
                && f.getView() != null && !text(f.getView(), R.id.live_level_frag_tv_progress).isEmpty()));
        // The wait above saw a matching fragment with a view, so findFirst has one to return.
        View page = activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
        // Laid out at a fixed 1080 by 1920 so the privilege list binds rows for
        // findViewHolderForAdapterPosition.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        return page;
    }

    @Test
    public void userAndAnchorLevelsWithTheirPrivileges() {
        BackendServer.start();
        LiveTestSupport.signIn("Dabai"); // user level 22, anchor level 15
        Activity home = LiveTestSupport.launchHome("livelist");
        ARouter.getInstance().build("/live/level").navigation(home);
        Intent next = LiveTestSupport.nextStarted(home);
        LiveLevelActivity activity = Robolectric.buildActivity(LiveLevelActivity.class, next).setup().get();

        View user = shownPage(activity, UserLevelFragment.class);
        // Level 22 gives LV.22 in the big label and LV.23 as the next level; the progress reads
        // current over needed experience, 1350/2300.
        assertEquals("LV.22", text(user, R.id.live_level_frag_tv_big_curr_lv));
        assertSame(FontUtils.getBloggerSansFontBold(), ((TextView) user.findViewById(R.id.live_level_frag_tv_big_curr_lv)).getTypeface());
        assertEquals("LV.23", text(user, R.id.live_level_frag_tv_next_lv));
        assertEquals("1350/2300", text(user, R.id.live_level_frag_tv_progress));
        ProgressBar exp = user.findViewById(R.id.live_level_frag_exp);
        // The bar's max is the needed experience and its progress the current amount, matching the
        // text.
        assertEquals(2300, exp.getMax());
        assertEquals(1350, exp.getProgress());

        // the server's privileges; a tap shows the privilege's description above it
        RecyclerView prvs = user.findViewById(R.id.live_level_frag_rv_prv);
        assertEquals(3, prvs.getAdapter().getItemCount());
        View second = prvs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("LV.20", text(second, R.id.prv_item_tv_level));
        second.performClick();
        // The description panel appears only after the click is handled, so it is waited for.
        idleUntil(() -> user.findViewById(R.id.live_level_frag_fl_prv_desc).getVisibility() == View.VISIBLE);
        assertEquals("进入直播间时全员可见", text(user, R.id.live_level_frag_tv_prv_desc));

        // the question mark swaps it for the intro; a touch anywhere closes that
        user.findViewById(R.id.live_level_frag_iv_prv_question).performClick();
        // The description is hidden as INVISIBLE, keeping its space, while the intro shows.
        assertEquals(View.INVISIBLE, user.findViewById(R.id.live_level_frag_fl_prv_desc).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.live_level_frag_fl_prv_intro).getVisibility());
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN at 10,10 on the container is enough to close the intro; no ACTION_UP
        // follows.
        user.findViewById(R.id.live_level_frag_fl_container).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, user.findViewById(R.id.live_level_frag_fl_prv_intro).getVisibility());

        // the anchor's level: no server privileges, so the local ones, which don't open
        ((ViewPager) activity.findViewById(R.id.level_pager)).setCurrentItem(1, false);
        View anchor = shownPage(activity, AnchorLevelFragment.class);
        assertEquals("LV.15", text(anchor, R.id.live_level_frag_tv_curr_lv));
        assertEquals("900/3200", text(anchor, R.id.live_level_frag_tv_progress));
        RecyclerView local = anchor.findViewById(R.id.live_level_frag_rv_prv);
        // The anchor has no server privileges, so two local entries show; the second carries the
        // coming-soon text where a level would be.
        assertEquals(2, local.getAdapter().getItemCount());
        assertEquals("敬请期待", text(local.findViewHolderForAdapterPosition(1).itemView, R.id.prv_item_tv_level));
        local.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a local entry leaves the description hidden.
        assertEquals(View.INVISIBLE, anchor.findViewById(R.id.live_level_frag_fl_prv_desc).getVisibility());
    }
}
