/*
 * Checks LiveHelper's list of live rooms used for swiping between them. Registering a room
 * activity loads the room list and places the shown room in the middle, and while a room is
 * registered, a timer asks for the next page each minute. RoomActivity is a minimal
 * LiveBaseActivity with no layout that fills mLive in initView, giving LiveHelper a room id and an
 * anchor. LiveHelper keeps this as static state, so tests clear it with setLivingActivity(null).
 */
package qsbk.app.live.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import qsbk.app.Launcher;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.ui.LiveBaseActivity;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "qsbk.app.live.ui.helper") // LiveHelper reads the clock Robolectric advances
public class LiveHelperTest {

    private static final String IN_LIST = "/v1/live/stream/in/list";

    /** A room screen showing room 9003 of anchor Lanlan (503, origin 1). */
    public static class RoomActivity extends LiveBaseActivity {
        @Override
        protected int getLayoutId() {
            return 0;
        }

        @Override
        protected void initView() {
            // initView only fills mLive, so the room id 9003 and the anchor fields are what
            // LiveHelper reads back.
            mLive = new CommonVideo();
            mLive.id = 9003;
            mLive.author = new User();
            mLive.author.originId = 503;
            mLive.author.origin = 1;
            mLive.author.name = "Lanlan";
        }

        @Override
        protected void initData() {
        }

        @Override
        public void setStopLive() {
            finish();
        }
    }

    @Test
    public void keepsTheRoomInTheMiddleOfTheSwipeListAndReloadsEveryMinute() {
        Launcher.launch();
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class).setup();
        // Registering the room sends exactly one request, the first list page.
        assertEquals(1, idleUntilAnswered(() -> LiveHelper.setLivingActivity(room.get())).size());

        assertEquals(9003, LiveHelper.getLivingRoomId());
        assertEquals("Lanlan", LiveHelper.getLivingAnchorName());
        // 11 live rooms by visitors, the one shown moved to the middle: ... 9002, [9003], 9006 ...;
        // moving within the loaded list asks for nothing
        assertEquals(List.of(), idleUntilAnswered(() -> {
            assertEquals(9002, LiveHelper.getPrevLive(false).id);
            assertEquals(9006, LiveHelper.getNextLive(true).id);
            assertEquals(9003, LiveHelper.getPrevLive(false).id);
        }));

        List<String> sent = idleUntilAnswered(() -> ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS));
        // A minute of looper time fires the reload once, and it asks the list path for page 2.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains(IN_LIST) && sent.get(0).contains("page=2"));
        assertEquals(9003, LiveHelper.getPrevLive(false).id); // nothing new on page 2: the list stays

        // After stopping and clearing, no anchor is held and another minute sends nothing, so the
        // reload stops with the room.
        LiveHelper.stopLivingActivity();
        assertFalse(LiveHelper.hasLivingActivity());
        LiveHelper.setLivingActivity(null);
        assertNull(LiveHelper.getLivingAnchor());
        assertEquals(List.of(), idleUntilAnswered(() -> ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)));
    }

    @Test
    public void aPeekBeforeTheFirstAnswerAsksForTheSamePageAndTheNextLoadTakesPageTwo() {
        Launcher.launch();
        // Clears a room left in LiveHelper's static state so registering below starts a fresh
        // load.
        LiveHelper.setLivingActivity(null);
        ActivityController<RoomActivity> room = Robolectric.buildActivity(RoomActivity.class).setup();
        try {
            // Two requests: the load started by registering, and the repeat of page 1 caused by
            // the peek before its answer came.
            assertEquals(2, idleUntilAnswered(() -> {
                LiveHelper.setLivingActivity(room.get());
                assertNull(LiveHelper.getNextLive(false)); // nothing loaded yet: page 1 is asked for again
            }).size());

            List<String> sent = idleUntilAnswered(() -> ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS));
            // The repeat of page 1 doesn't advance the count twice: the next timed load still asks
            // for page 2.
            assertEquals(1, sent.size());
            assertTrue(sent.get(0), sent.get(0).contains("page=2"));
        } finally {
            // Cleared in finally so the registered room and its timer do not reach later tests,
            // even when an assertion fails.
            LiveHelper.setLivingActivity(null);
        }
    }
}
