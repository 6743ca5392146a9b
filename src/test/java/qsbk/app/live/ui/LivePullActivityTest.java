/*
 * Runs the live pull room screen under Robolectric against a stub backend. Rooms are opened as a
 * user would open them, from a hot-list card on the app's home screen. Each test then drives the
 * room through its websocket, its player log, touch drags and its views. The checks cover the
 * header and messages, swipes to neighbouring rooms and the sideways screen clear, a swipe list
 * answering before the room detail, opening by route query, gift layers, chat lines, refused
 * messages, reconnect backoff, the anchor's close and leaving the room. Every room opened goes
 * into a static list that the teardown destroys.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.Launcher;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.ui.list.LiveHotListFragment;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LivePullActivityTest {

    /**
     * Holds the controllers of rooms opened in the current test; openRoom and the route test add
     * to it, and closeRooms empties it.
     */
    private static final List<ActivityController<LivePullActivity>> sRooms = new ArrayList<>();

    /** Opens the hot list from the app's start and taps the card of the room (0: the first card). */
    @SuppressWarnings("unchecked")
    static LivePullActivity openRoom(long roomId) {
        ActivityController<Activity> homeScreen = Launcher.launch();
        Activity home = homeScreen.get();
        LiveHotListFragment hot = LiveTestSupport.page(home, LiveHotListFragment.class);
        RefreshRecyclerView<CommonVideo> refresher = hot.getView().findViewById(R.id.refresher);
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        // Stays 0 when no card has the id, so openRoom(0) opens the first card; if the id appears
        // more than once, the last match wins.
        int position = 0;
        for (int i = 0; i < refresher.getData().size(); i++) {
            if (refresher.getData().get(i).id == roomId) {
                position = i;
            }
        }
        // Adapter positions are one past the data index, and the same offset is used for the
        // holder below; scrolling first makes that holder exist before it is looked up.
        refresher.getRecyclerView().scrollToPosition(position + 1);
        // Runs the looper once, so the scroll is laid out before the holder is fetched.
        idleUntil(() -> true);
        LiveHelper.setLivingActivity(null); // the swipe list starts again: answers for earlier tests' rooms may have moved its page on after their close
        refresher.getRecyclerView().findViewHolderForAdapterPosition(position + 1).itemView.performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null); // after the route's interceptors
        homeScreen.pause().stop(); // the room covers the home screen
        // The room is built from the intent the home screen started, and setup takes it through
        // create, start and resume.
        ActivityController<LivePullActivity> room = Robolectric.buildActivity(LivePullActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        sRooms.add(room);
        return room.get();
    }

    /** Closes the rooms a test opened, so that no room stays open for the next test. */
    @After
    public void closeRooms() {
        for (ActivityController<LivePullActivity> room : sRooms) {
            // Each room goes through pause, stop and destroy, which releases its player, as the
            // last test checks.
            room.pause().stop().destroy();
        }
        sRooms.clear();
    }

    static List<String> lines(LivePullActivity room) {
        List<String> lines = new ArrayList<>();
        // Reads the room's message list directly and turns each message into its shown line with
        // the adapter's own formatter.
        for (LiveMessage m : room.mMessages) {
            lines.add(LiveMessageAdapter.lineOf(m));
        }
        return lines;
    }

    /** Another client of the room's websocket (the given user, by origin id and origin). */
    static WebSocket joinAs(long roomId, long originId, long origin) {
        // The stub backend's base URL comes from a system property, and the ids go as query
        // parameters of the same /access path that connects() counts.
        String url = System.getProperty(BackendServer.PROPERTY) + "/access?room_id=" + roomId + "&source_id=" + originId + "&source=" + origin;
        // The listener overrides nothing, so this client only sends, and its caller closes it.
        return new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
        });
    }

    /** Whether a line of that tag starting so was logged (the player's own log, its events). */
    static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
    }

    /** The text a gift layer shows. */
    static String shown(GiftLayout layer) {
        // Takes child 1 of the layer as its text; the cast fails if that child is not a TextView.
        return ((TextView) layer.getChildAt(1)).getText().toString();
    }

    /** A finger drags over the view from a third of its height by (dx, dy); then the settle animation runs. */
    static void drag(View view, int dx, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves, each a quarter of the distance and 10 ms apart, make a drag rather than a
        // tap; for dx -540 the moves land at -135, -270, -405 and -540, and the up event at 50 ms
        // ends at the full offset.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // 300 ms lets the settle animation finish before the caller checks positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static long connects(String param) {
        // Counts recorded /access requests whose text contains the parameter; each websocket
        // connect makes one.
        return BackendServer.requests("/access").stream().filter(r -> r.contains(param)).count();
    }

    @Test
    public void aTappedCardOpensTheRoomWithItsAnchorCountAndMessages() {
        LivePullActivity room = openRoom(0);
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        CommonVideo live = room.mLive;
        // The room asked the backend to select the server for its own id.
        assertTrue(BackendServer.requests("/select").stream().anyMatch(r -> r.contains("room_id=" + live.id)));
        assertEquals(live.author.name, ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(String.valueOf(live.visitors_count), ((TextView) room.findViewById(R.id.tv_online_count)).getText().toString());
        idleUntil(() -> lines(room).contains("欢迎来到直播间，请文明发言"));
        // The server address comes from the room data the backend returned.
        assertEquals("room.live.example", room.mLiveRoom.srvIP);
        // the room's stream goes to the player, which loads its URL; buffering shows connecting
        idleUntil(() -> logged("StreamMediaPresenter", "onLoadStarted uri: " + live.getLiveUrl()));
        idleUntil(() -> room.findViewById(R.id.tv_connecting).getVisibility() == View.VISIBLE);
    }

    @Test
    public void swipesSwitchToTheNextOrPreviousRoomAndASidewaysDragClearsTheScreen() {
        LivePullActivity room = openRoom(0);
        // Also waits for the swipe list, so there is a next room to switch to.
        idleUntil(() -> room.mWebSocketPresenter.isConnected() && LiveHelper.getNextLive(false) != null);
        View container = room.findViewById(R.id.container);
        CommonVideo next = LiveHelper.getNextLive(false);
        // An upward drag of a third of the height moves to the next room, and the same presenter
        // then connects for the new room id.
        drag(container, 0, -container.getHeight() / 3);
        idleUntil(() -> room.getRoomId() == next.id && room.mWebSocketPresenter.isConnected());
        assertEquals(next.id, room.mWebSocketPresenter.getLiveRoom().roomID);
        idleUntil(() -> logged("StreamMediaPresenter", "onLoadStarted uri: " + room.mLive.getLiveUrl()));
        CommonVideo prev = LiveHelper.getPrevLive(false);
        // prev is read after the first switch, so a downward drag goes back to the room before the
        // one now shown.
        drag(container, 0, container.getHeight() / 3);
        idleUntil(() -> room.getRoomId() == prev.id && room.mWebSocketPresenter.isConnected());

        View content = room.findViewById(R.id.layout_content);
        // A leftward drag of half the width clears the screen: the content scrolls by the full
        // screen width, the close-scroll button shows and the large gift layer hides.
        drag(container, -container.getWidth() / 2, 0);
        assertEquals(room.mLiveTouchPresenter.mScreenWidth, content.getScrollX());
        assertEquals(View.VISIBLE, room.btnCloseScroll.getVisibility());
        assertEquals(View.GONE, room.findViewById(R.id.large_gift_anim).getVisibility());
        drag(container, container.getWidth() / 8, 0); // too short: the content comes back
        assertEquals(0, content.getScrollX());
        assertEquals(View.VISIBLE, room.findViewById(R.id.large_gift_anim).getVisibility());
    }

    @Test
    public void aSwipeListAnsweringBeforeTheRoomsDetailStillHasTheWatchedRoomBetweenItsNeighbours() {
        BackendServer.delay("/v1/live/stream/detail", 1000); // the room's detail comes after the swipe list's answer
        LivePullActivity room = openRoom(9001); // third in the swipe list's order
        idleUntil(() -> room.mLive != null);
        // Later detail requests are answered at once again.
        BackendServer.delay("/v1/live/stream/detail", 0);
        idleUntil(() -> LiveHelper.getNextLive(false) != null);
        // Index 0 of the swipe list is the watched room, even though its detail came after the
        // list.
        assertEquals(9001, LiveHelper.getLive(0, false).id);
        CommonVideo prev = LiveHelper.getPrevLive(false);
        View container = room.findViewById(R.id.container);
        drag(container, 0, container.getHeight() / 3);
        idleUntil(() -> room.getRoomId() == prev.id);
    }

    @Test
    public void aRoomRouteWithAQueryOpensThatAnchorsRoom() {
        Activity home = Launcher.launch().get();
        ARouter.getInstance().build(Uri.parse("/live/detail?userId=503&userSource=1")).navigation(home); // a web page's or banner's jump
        ActivityController<LivePullActivity> controller = Robolectric.buildActivity(LivePullActivity.class, LiveTestSupport.nextStarted(home)).setup();
        sRooms.add(controller);
        LivePullActivity room = controller.get();
        // The route's query alone picks the room, and the screen does not finish for lack of a
        // room id.
        assertFalse(room.isFinishing());
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        assertEquals(9003, room.getRoomId()); // Lanlan's
    }

    @Test
    public void aGiftShowsOnTheGiftLayerAndOneWithAFullScreenEffectOnTheLargeOne() {
        // Asks for the config again, and the wait below holds until gift 9 is in it before any
        // gift is sent.
        ConfigInfoUtil.instance().updateConfigInfo(false);
        LivePullActivity room = openRoom(9001);
        idleUntil(() -> room.mWebSocketPresenter.isConnected() && ConfigInfoUtil.instance().getGiftDataById(9) != null);
        GiftLayout gifts = room.findViewById(R.id.gift_anim);
        GiftLayout large = room.findViewById(R.id.large_gift_anim);
        WebSocket lele = joinAs(9001, 512, 1);
        lele.send("{\"p\":6,\"d\":1,\"m\":{\"g\":{\"i\":5},\"n\":2,\"p\":10}}"); // Rose
        idleUntil(() -> shown(gifts).equals("Lele 送出 Rose x2"));
        lele.send("{\"p\":6,\"d\":2,\"m\":{\"g\":{\"i\":9},\"n\":1,\"p\":50}}"); // Cake, with its full-screen effect
        // A gift with a full-screen effect goes to the large layer and leaves the normal layer's
        // text as it was.
        idleUntil(() -> shown(large).equals("Lele 送出 Cake x1"));
        assertEquals("Lele 送出 Rose x2", shown(gifts));
        // 1000 is the websocket normal closure code.
        lele.close(1000, null);
    }

    @Test
    public void chatsGiftsAndEntersOfTheRoomShow() {
        BackendServer.start();
        LiveTestSupport.signIn("Dabai");
        LivePullActivity room = openRoom(9001);
        idleUntil(() -> room.mWebSocketPresenter.isConnected());

        ((TextView) room.findViewById(R.id.et_comment)).setText("hello room");
        // The own line is added at once, before the server sees the frame, which the next wait
        // checks.
        room.findViewById(R.id.btn_send).performClick();
        assertTrue(lines(room).contains("Dabai: hello room")); // the own line names its sender
        idleUntil(() -> BackendServer.roomFrames().stream().anyMatch(f -> f.contains("hello room")));

        idleUntil(() -> lines(room).contains("Dabai: 进入直播间"));
        long count = room.mLive.visitors_count;
        WebSocket lele = joinAs(9001, 512, 1);
        idleUntil(() -> lines(room).contains("Lele: 进入直播间"));
        // Another client entering raises the online count by one.
        assertEquals(String.valueOf(count + 1), ((TextView) room.findViewById(R.id.tv_online_count)).getText().toString());
        lele.send("{\"p\":6,\"d\":1,\"m\":{\"g\":{\"i\":5},\"n\":2,\"p\":10}}");
        idleUntil(() -> lines(room).contains("Lele: 送出礼物 5 x2"));
        lele.send("{\"p\":1,\"d\":2,\"m\":{\"c\":\"hi Dabai\"}}");
        idleUntil(() -> lines(room).contains("Lele: hi Dabai"));
        lele.close(1000, null);
    }

    @Test
    public void refusedMessagesAreDroppedFromTheSentQueue() {
        LivePullActivity room = openRoom(0); // nobody signed in
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        ((TextView) room.findViewById(R.id.et_comment)).setText("anyone?");
        room.findViewById(R.id.btn_send).performClick();
        // The message waits in the sent queue until the server answers; the refusal for a user who
        // is not signed in removes it and shows a toast.
        assertEquals(1, room.mWebSocketPresenter.getSendedQueue().size());
        idleUntil(() -> room.mWebSocketPresenter.getSendedQueue().isEmpty());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // a gift beyond the balance (Tiantian has no coins): the pay dialog
        BackendServer.start();
        LiveTestSupport.signIn("Tiantian");
        LivePullActivity paying = openRoom(0);
        idleUntil(() -> paying.mWebSocketPresenter.isConnected());
        // Sent straight through the presenter, without the gift box; the server's refusal opens
        // the pay dialog and removes the message from the queue.
        paying.mWebSocketPresenter.sendMessage(new LiveGiftMsg(508, 6, 508, 0, 5, 1, 10));
        idleUntil(() -> paying.getSupportFragmentManager().findFragmentByTag("pay_dialog") != null);
        assertTrue(paying.mWebSocketPresenter.getSendedQueue().isEmpty());
    }

    @Test
    public void aDroppedConnectionReconnectsAfterTheBackoffButARefusedOneDoesNot() {
        LivePullActivity room = openRoom(9007);
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        long connects = connects("room_id=9007");
        // The stub closes the room's connection with code 1001.
        BackendServer.dropRoom(9007, 1001);
        // the drop is seen: a retry is due in 1 s, the next would wait 3 s (the player's thread also moves
        // the test clock on, so the retry may have run already)
        idleUntil(() -> room.mWebSocketPresenter.getTryReconnectWebSocketDelay() == 3 || connects("room_id=9007") > connects);
        // After the 1 s backoff the retry runs, and exactly one new connect follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        assertEquals(connects + 1, connects("room_id=9007"));

        BackendServer.start();
        LiveTestSupport.signIn("Mimi"); // kicked from room 9002
        LivePullActivity refused = openRoom(9002);
        // The kicked user's first connect is refused; ten seconds later there is still only that
        // one, so no retry was made.
        idleUntil(() -> connects("source_id=514") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, connects("source_id=514"));
        assertFalse(refused.mWebSocketPresenter.isConnected());
    }

    @Test
    public void theAnchorsCloseEndsTheLiveInTheRoom() {
        LivePullActivity room = openRoom(9001);
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        WebSocket anchor = joinAs(9001, 501, 2); // Xiaoyu, the room's anchor
        // The anchor's close frame ends the live: the room disconnects, stops living and shows a
        // toast.
        anchor.send("{\"p\":12,\"d\":3}");
        idleUntil(() -> !room.mWebSocketPresenter.isConnected());
        assertFalse(room.mLiving);
        assertEquals("直播已结束", ShadowToast.getTextOfLatestToast());
        anchor.close(1000, null);
    }

    @Test
    public void closingTheRoomLeavesItsWebsocketAndGoesBack() {
        LivePullActivity room = openRoom(0);
        idleUntil(() -> room.mWebSocketPresenter.isConnected());
        // The close button finishes the activity and disconnects the websocket at once, with no
        // looper run between.
        room.findViewById(R.id.btn_close).performClick();
        assertTrue(room.isFinishing());
        assertFalse(room.mWebSocketPresenter.isConnected());
        closeRooms(); // the screen goes, and with it the room's player
        assertTrue(logged("ExoPlayerImpl", "Release "));
    }
}
