/*
 * Launches home on the newlist sub-tab and checks that it lands on pager item 1 and lists the
 * newest rooms first, with 9008 on top. It also checks that a page-visit stat is logged and that
 * show stats carry the fragment's origin for position 0.
 */
package qsbk.app.live.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.R;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;

@RunWith(RobolectricTestRunner.class)
public class LiveNewListFragmentTest {

    @Test
    public void newTabOpenedBySubTabLoadsNewestRooms() {
        Activity home = LiveTestSupport.launchHome("newlist");
        LiveNewListFragment newList = LiveTestSupport.page(home, LiveNewListFragment.class);
        RefreshRecyclerView<CommonVideo> refresher = newList.getView().findViewById(R.id.refresher);
        idleUntil(() -> refresher.dataSize() > 0);

        assertEquals(1, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
        assertEquals(9008, refresher.getData().get(0).id); // started a minute ago
        assertFalse(LiveTestSupport.statEvents("mobile_new_page_visit").isEmpty());
        String origin = newList.getStatLiveOrigin(0);
        // At least one show event must carry the origin the list reports for position 0.
        assertTrue(LiveTestSupport.statEvents("mobile_live_show").stream().anyMatch(e -> origin.equals(e.optString("origin"))));
    }
}
