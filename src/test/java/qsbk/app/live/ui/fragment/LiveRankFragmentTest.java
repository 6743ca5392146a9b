/*
 * Checks the rank page opened as the home tab. The senders tab loads first and is marked selected,
 * and the receivers list stays empty until its tab is tapped. That tap moves the pager to page 1
 * and loads receivers ranked from 1 upward. list reads the RefreshRecyclerView from a page
 * fragment's view.
 */
package qsbk.app.live.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.R;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.LiveTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LiveRankFragmentTest {

    @SuppressWarnings("unchecked")
    private static RefreshRecyclerView<GiftRankData> list(Fragment rank) {
        // findViewById returns the generic type by inference, hence the unchecked suppression.
        return rank.getView().findViewById(R.id.refresher);
    }

    @Test
    public void rankTabsLoadSendersThenReceiversOnSwitch() {
        Activity home = LiveTestSupport.launchHome("rank");
        LiveRankFragment rank = LiveTestSupport.page(home, LiveRankFragment.class);
        View send = rank.getView().findViewById(R.id.week_rank_sended);
        View receive = rank.getView().findViewById(R.id.week_rank_received);
        ViewPager pager = rank.getView().findViewById(R.id.pager);
        List<Fragment> pages = rank.getChildFragmentManager().getFragments();
        // Child fragments are taken by index: 0 is the senders page and 1 the receivers page.
        RefreshRecyclerView<GiftRankData> senders = list(pages.get(0));
        RefreshRecyclerView<GiftRankData> receivers = list(pages.get(1));
        idleUntil(() -> senders.dataSize() > 0);
        assertTrue(send.isSelected());
        // Receivers are not loaded before their tab is opened.
        assertTrue(receivers.isDataEmpty());

        receive.performClick();
        idleUntil(() -> receivers.dataSize() > 0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(receive.isSelected());
        assertFalse(send.isSelected());
        // receivers are the anchors gifts went to (1001, 1004, 1007, 1010 in the seed), best first
        for (int i = 0; i < receivers.dataSize(); i++) {
            GiftRankData entry = receivers.getData().get(i);
            // Ranks count up from 1 with no gaps, and each receiver id differs from 1001 by a
            // multiple of 3.
            assertEquals(i + 1, entry.r);
            assertEquals(0, (entry.b - 1001) % 3);
        }
        // Senders are ordered by s from highest down, so the first entry's s is at least the last
        // one's.
        assertTrue(senders.getData().get(0).s >= senders.getData().get(senders.dataSize() - 1).s);
    }
}
