/*
 * Follows the hot list tab from launch: the first page loads with banners, one card preview
 * autoplays, and exposure stats are logged. Load-more and pull-to-refresh then page through the
 * list, and a tap records a click stat and opens the room. The signed-in user is live on page 1,
 * so nine of its ten rooms are listed. The banner header takes adapter position 0, so position 1
 * holds data index 0.
 */
package qsbk.app.live.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import qsbk.app.Launcher;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.player.AutoPlayVideoView;

@RunWith(RobolectricTestRunner.class)
public class LiveHotListFragmentTest {

    @Test
    @SuppressWarnings("unchecked")
    public void hotListLoadsPagesPlaysAPreviewAndOpensARoom() throws Exception {
        qsbk.app.stub.backend.BackendServer.start();
        LiveTestSupport.signIn("Xiaoyu"); // anchor of room 9001, live on the first page
        Activity home = Launcher.launch().get();
        LiveHotListFragment hot = LiveTestSupport.page(home, LiveHotListFragment.class);
        RefreshRecyclerView<CommonVideo> refresher = hot.getView().findViewById(R.id.refresher);
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());

        // page 1: ten live rooms minus the user's own, banners as the header
        List<CommonVideo> data = refresher.getData();
        assertEquals(9, data.size());
        // The user's own room, by author id 1001, is left out of the list.
        for (CommonVideo live : data) {
            assertTrue(live.author.id != 1001);
        }
        LiveListAdapter adapter = (LiveListAdapter) refresher.getAdapter();
        assertEquals(1, adapter.getHeaderLayoutCount());
        // The banner is the header's first child, and the banner's first child is a ViewPager with
        // six pages.
        BannerView banner = (BannerView) adapter.getHeaderLayout().getChildAt(0);
        assertEquals(6, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        RecyclerView list = refresher.getRecyclerView();

        // the first card's preview plays
        AutoPlayVideoView first = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.live_list_item_auto_player_video);
        AutoPlayVideoView second = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.live_list_item_auto_player_video);
        // Only the first card plays; the second stays stopped.
        assertTrue(first.isPlaying());
        assertFalse(second.isPlaying()); // one preview at a time

        // exposures: each shown card once
        List<JSONObject> shows = LiveTestSupport.statEvents("mobile_live_show");
        Set<Integer> positions = new HashSet<>();
        for (JSONObject show : shows) {
            // Set.add returns false on a repeat, so a position logged twice fails the test.
            assertTrue(positions.add(show.getInt("position")));
        }
        assertFalse(positions.isEmpty());

        // load more: page 2 holds only an audio room of an anchor already listed, so nothing is added
        list.scrollBy(0, 5000);
        idleUntil(() -> refresher.getPage() == 3);
        assertEquals(9, refresher.dataSize());

        // pull to refresh starts again from page 1
        list.scrollToPosition(0);
        // The condition is already true, so this only lets queued main-thread work run before the
        // pull.
        idleUntil(() -> true);
        LiveTestSupport.pull(refresher, 2000);
        assertTrue(refresher.isRefreshing());
        idleUntil(() -> !refresher.isRefreshing());
        // After the refresh, page is 2 again, as after the first load, with the same nine rooms.
        assertEquals(2, refresher.getPage());
        assertEquals(9, refresher.dataSize());

        // a tap: click stat with the preview state, then the room route
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        JSONObject click = LiveTestSupport.statEvents("mobile_live_click").get(0);
        // The click reports data index 0 for adapter position 1, that room's id, and is_playing 1
        // because its preview was running.
        assertEquals(0, click.getInt("position"));
        assertEquals(data.get(0).id, click.getLong("room_id"));
        assertEquals(1, click.getInt("is_playing"));
        // The room activity starts after the click is handled, so it is peeked for before it is
        // taken.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LivePullActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
