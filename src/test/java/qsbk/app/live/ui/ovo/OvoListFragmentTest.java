/*
 * Checks the first load and the paging of the 1v1 tab. The home opens on pager index 3, whose tab
 * reads 1v1. The first page holds ten anchors plus one pinned live room, with a banner header. The
 * first visit shows the start-up dialog and marks the user as guided. Scrolling to the end sends
 * one page-2 request and ends paging.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.LiveStartUpDialog;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OvoListFragmentTest {

    @Test
    public void ovoTabLoadsAnchorsWithAPinnedLiveAndPages() {
        BackendServer.start();
        LiveTestSupport.signIn("Ahmu");
        Activity home = LiveTestSupport.launchHome("ovolist");
        OvoListFragment ovo = LiveTestSupport.page(home, OvoListFragment.class);
        PageRefreshRecyclerView<OvoAdapter.OvoItemEntity> refresher = ovo.getView().findViewById(R.id.ovo_list_frag_prv);
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());

        ViewPager pager = home.findViewById(qsbk.app.R.id.home_pager);
        assertEquals(3, pager.getCurrentItem());
        TabLayout tabs = home.findViewById(qsbk.app.R.id.home_tabs);
        assertEquals("1v1", tabs.getTabAt(3).getText().toString());

        // page 1: ten anchors (Lanlan first), the pinned room 9002 at its rank 3, banners as the header
        List<OvoAdapter.OvoItemEntity> data = refresher.getData();
        // The count of 11 is ten anchors plus the one live item, because the banner header is
        // counted by getHeaderLayoutCount and not in the data.
        assertEquals(11, data.size());
        assertEquals("Lanlan", data.get(0).getOvo().getAuthorName());
        assertTrue(data.get(2).isLive());
        assertEquals(9002, data.get(2).getLive().id);
        assertEquals(1, ((OvoAdapter) refresher.getAdapter()).getHeaderLayoutCount());
        assertTrue(refresher.getHasMore());
        assertTrue(LiveTestSupport.statEvents("mobile_live_show").stream()
                .anyMatch(e -> "1V1交友页".equals(e.optString("origin")) && e.optLong("room_id") == 9002 && e.optInt("position") == 3));

        // first visit: the start-up window, after which the user counts as guided
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LiveStartUpDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The flag is asserted as soon as the dialog is showing, so it must already be set when
        // the dialog appears.
        assertTrue(GuideManager.isOvoGuided(home));

        // page 2 asks with the cursor of page 1 and adds the last two anchors, no more after them
        RecyclerView list = refresher.getRecyclerView();
        // A 10000-pixel scroll reaches the bottom and triggers load-more, and idleUntilAnswered
        // returns the URLs requested meanwhile. Exactly one is expected, so a duplicate page
        // request fails here.
        List<String> asked = idleUntilAnswered(() -> list.scrollBy(0, 10000));
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).contains("/v1/onematch/list_v2") && asked.get(0).contains("page=2"));
        // 13 is the 11 items of page 1 plus two anchors. hasMore turning false means no third
        // request follows.
        assertEquals(13, refresher.dataSize());
        assertFalse(refresher.isRefreshing());
        assertFalse(refresher.getHasMore());
        // data is the same list object fetched before paging, so it sees the appended items: index
        // 12 is the last of the 13.
        assertEquals("Mimi", data.get(12).getOvo().getAuthorName());
    }
}
