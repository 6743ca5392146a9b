/*
 * Feeds an ExoPlayer listener a sequence of player callbacks and checks two outputs. Each callback
 * reaches the room's pull-state listener in order, and each playback state change is reported to
 * the stat SDK with the state and the length of the buffering that ended. The main looper is idled
 * for 3 seconds between buffering and ready, which gives the second report its duration.
 */
package qsbk.app.live.presenter.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.qiushibaike.statsdk.StatSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import qsbk.app.Launcher;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.live.presenter.stream.exo.ExoPlayerListener;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerListenerTest {

    @Test
    public void playerStatesReachTheRoomAndABufferingIsTimed() {
        // The app is launched first, because the reports checked below go through the app's stat
        // service.
        Launcher.launch();
        List<String> heard = new ArrayList<>();
        ExoPlayerListener listener = new ExoPlayerListener(new OnStreamMediaPullStateListener() {
            @Override
            public void onBuffering() {
                heard.add("buffering");
            }

            @Override
            public void onConnect() {
                heard.add("connect");
            }

            @Override
            public void onError() {
                heard.add("error");
            }

            @Override
            public void onRenderedFirstFrame(int width, int height) {
                heard.add("first frame");
            }

            @Override
            public void onPlayerError(int what, String message) {
                heard.add("player error " + what);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                heard.add(width + "x" + height);
            }
        });

        listener.onPlaybackStateChanged(Player.STATE_BUFFERING);
        // Robolectric's main looper clock moves on 3 s, and that is the buffering length measured
        // when STATE_READY arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        listener.onPlaybackStateChanged(Player.STATE_READY);
        listener.onRenderedFirstFrame();
        listener.onVideoSizeChanged(720, 1280, 0, 1f);
        listener.onPlayerError(ExoPlaybackException.createForSource(new IOException("gone")));
        // STATE_READY reaches the room as connect, and the error arrives with the source type as
        // its code.
        assertEquals(Arrays.asList("buffering", "connect", "first frame", "720x1280", "player error " + ExoPlaybackException.TYPE_SOURCE), heard);

        // Forces the queued events out, so they appear in the log under the SDK's tag.
        QbStatService.forceReport();
        String reports = ShadowLog.getLogsForTag(StatSDK.TAG).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
        // the state (f1) with the length of the buffering that ended (f2): none before it, then 3 s
        assertTrue(reports.contains("\"id\":\"exo_onPlaybackStateChanged\""));
        // Player.STATE_BUFFERING is 2 and STATE_READY is 3; no buffering had ended at the first
        // report, so its f2 is null.
        assertTrue(reports.contains("\"f1\":\"2\",\"f2\":\"null\""));
        assertTrue(reports.contains("\"f1\":\"3\",\"f2\":\"3\""));
    }
}
