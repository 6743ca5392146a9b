/*
 * Drives the 1v1 list from the home ovolist tab through three card taps and checks where each one
 * goes. An anchor card without a show video records a list-click stat and logs an ARouter onLost
 * for a /user/ route. The pinned live card records a live-click stat and starts LivePullActivity.
 * A card with a show video starts OvoShowVideoListActivity, and the test builds that activity from
 * the intent and uses its first entry's call button to open OneVsOneUserActivity. The stat checks
 * read the first event of each name, and the started-activity queue is cleared before the third
 * tap, so reordering the taps changes what those checks see.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OvoListCardTapTest {

    @Test
    public void anAnchorCardOpensTheUserPageAndAShowVideoCardTheVideoList() throws Exception {
        BackendServer.start();
        LiveTestSupport.signIn("Ajie");
        Activity home = LiveTestSupport.launchHome("ovolist");
        PageRefreshRecyclerView<OvoAdapter.OvoItemEntity> refresher = LiveTestSupport.page(home, OvoListFragment.class)
                .getView().findViewById(R.id.ovo_list_frag_prv);
        // The list fills asynchronously, so the test waits for both data and the end of refreshing
        // before any card is tapped.
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        RecyclerView list = refresher.getRecyclerView();

        // Lanlan (no show video): the user page, which is not in the build yet, so a lost route
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        JSONObject click = LiveTestSupport.statEvents("mobile_1v1_list_click").get(0);
        assertEquals(0, click.getInt("position"));
        assertEquals("503", click.getString("anchor_id"));
        // This tap starts no activity, so the test polls Robolectric's captured log for an ARouter
        // line that holds onLost and a /user/ path.
        LiveTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("ARouter::").stream()
                .anyMatch(item -> item.msg.contains("onLost") && item.msg.contains("/user/")));

        // the pinned room: its live room opens, reported as a 1v1-page click
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Adapter position 3 is data index 2, the live item with room id 9002 that
        // OvoListFragmentTest finds at that index.
        JSONObject live = LiveTestSupport.statEvents("mobile_live_click").get(0);
        assertEquals("1V1交友页", live.getString("origin"));
        assertEquals(9002, live.getLong("room_id"));
        assertEquals(LivePullActivity.class.getName(), LiveTestSupport.nextStarted(home).getComponent().getClassName());

        // Momo has a show video: the show-video list opens on her, with the anchors that have one
        shadowOf(home).clearNextStartedActivities();
        // The clear above stops the LivePullActivity intent from the previous tap from being read
        // as the result of this one.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = LiveTestSupport.nextStarted(home);
        assertEquals(OvoShowVideoListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("page", 0));
        // The activity is built from the exact intent the tap produced, so its extras decide what
        // the video list loads.
        OvoShowVideoListActivity videos = Robolectric.buildActivity(OvoShowVideoListActivity.class, started).setup().get();
        PageRefreshRecyclerView<OneVsOne> pages = videos.findViewById(R.id.ovo_show_video_list_aty_rrv);
        List<OneVsOne> shown = pages.getData();
        assertEquals("Momo", shown.get(0).getAuthorName());
        assertEquals("Qingqing", shown.get(1).getAuthorName());
        assertEquals(2, shown.size());
        idleUntil(() -> shown.get(0).isSayHiVisible); // her entry offers, asked for the page shown
        assertTrue(shown.get(0).isVideoVisible);

        // her call button (the index config's 1v1 switch is on): a date in her room
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The call button becomes shown only after the entry binds, so the test waits for it to be
        // shown before clicking it.
        idleUntil(() -> pages.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ovo_svl_item_ll_video).isShown());
        pages.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ovo_svl_item_ll_video).performClick();
        // This intent comes from the video list activity, not from home, so nextStarted is asked
        // about videos.
        OneVsOneUserActivity call = Robolectric.buildActivity(OneVsOneUserActivity.class, LiveTestSupport.nextStarted(videos)).setup().get();
        assertEquals(71005, call.mOneVsOne.roomId);
        assertEquals(OneVsOne.SHOW_TYPE_VIDEO, call.mOneVsOne.showType); // her preview is the show video
        idleUntil(() -> call.mMicPresenter.isMicConnecting()); // she answers: prepare
        // The call is ended with the helper shared with OneVsOneUserActivityTest.
        OneVsOneUserActivityTest.hangUp(call);
    }
}
