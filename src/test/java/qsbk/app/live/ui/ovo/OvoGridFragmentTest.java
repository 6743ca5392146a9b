/*
 * Checks the home screen's 1v1 grid tab: its data load, the entry card placed among the feeds, and
 * the one-time guide that points at that card. The test selects the tab, waits for the
 * RefreshRecyclerView to finish refreshing, advances the main looper so the guide appears in the
 * window's decor view, then taps through the overlay at the entry card's centre. The private tap
 * helper sends a down and an up at one point, so the overlay gets the touch by coordinates as a
 * real tap would deliver it.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OvoGridFragmentTest {

    @Test
    public void theHomeScreensGridTabLoadsWithTheEntryCardAndItsGuideLeadsIntoTheCall() {
        BackendServer.start();
        LiveTestSupport.signIn("Yoyo");
        FragmentActivity home = (FragmentActivity) LiveTestSupport.launchHome(null);
        ((TabLayout) home.findViewById(qsbk.app.R.id.home_tabs)).getTabAt(4).select(); // the second 1v1 tab: the grid
        // The grid fragment is looked up as a page of home after the tab change.
        OvoGridFragment grid = LiveTestSupport.page(home, OvoGridFragment.class);
        RefreshRecyclerView<OvoAdapter.OvoItemEntity> refresher = grid.getView().findViewById(R.id.ovo_list_frag_rrv);
        // Both conditions are needed: data present and the refresh finished, so the list is stable
        // before it is read.
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        assertTrue(refresher.getData().get(1).isOvoEntry()); // "one_enter" at its index among the feeds

        // the one-time guide highlights the entry card over the whole window
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        idleMainLooper(1000, TimeUnit.MILLISECONDS); // scrolled to the top after 100 ms, the guide 400 ms later
        assertNotNull(decor.findViewById(R.id.live_guide_iv_bubble));
        // The bubble's grandparent is taken as the overlay that receives the tap.
        View overlay = (View) decor.findViewById(R.id.live_guide_iv_bubble).getParent().getParent();
        // The test takes adapter position 2 as the entry card's view, while the data check above
        // reads it at index 1.
        View entry = refresher.getRecyclerView().findViewHolderForAdapterPosition(2).itemView;
        int[] at = new int[2];
        // getLocationInWindow gives window coordinates, matching the decor-rooted overlay, so the
        // tap lands on the card's centre.
        entry.getLocationInWindow(at);
        tap(overlay, at[0] + entry.getWidth() / 2f, at[1] + entry.getHeight() / 2f);

        // tapped through: guided, the guide gone, and the entry card's tap opens the call screen
        assertTrue(GuideManager.isOvoGuided(home));
        assertTrue(decor.findViewById(R.id.live_guide_iv_bubble) == null);
        // getNextStartedActivity removes each intent it returns, so the loop polls until the call
        // screen's intent with from set to ovo_list_entry comes up.
        idleUntil(() -> {
            Intent started = Shadows.shadowOf(home).getNextStartedActivity();
            return started != null && OneVsOneUserActivity.class.getName().equals(started.getComponent().getClassName())
                    && "ovo_list_entry".equals(started.getStringExtra("from"));
        });
        assertFalse(LiveTestSupport.statEvents("mobile_1v1_guide").isEmpty());
        // No list-click event is logged for the entry card, while the guide event above is.
        assertEquals(0, LiveTestSupport.statEvents("mobile_1v1_list_click").size()); // the entry card is no anchor
    }

    private static void tap(View view, float x, float y) {
        // Both events share one down time, and the up is stamped 50 ms later, well within the
        // long-press timeout, so the pair reads as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
