/*
 * Follows a call from the home screen to an anchor who declines, with the anchor's device played
 * by a raw OkHttp WebSocket on the backend's access1v1 endpoint for room 71007. Frames that socket
 * receives are gathered in a CopyOnWriteArrayList, because OkHttp delivers them on its own thread
 * while the test polls on the main one. After the decline, lives() digs the recommended-live list
 * out of the newest dialog, and the test checks that the dialog belongs to the call screen and
 * that picking a live finishes the call screen but not home.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.model.User;
import qsbk.app.home.HomeTabActivity;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.adapter.RecommendAnchorAdapter;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OneVsOneRecommendTest {

    @Test
    public void aCallTheAnchorDeclinesEndsWithLivesToWatchOnTheCallScreen() {
        BackendServer.start();
        LiveTestSupport.signIn("Mimi");
        Context app = RuntimeEnvironment.getApplication();
        // Home is built from the package's launch intent and its controller is kept, so it can
        // later be paused and stopped like an activity left behind.
        ActivityController<HomeTabActivity> home = Robolectric.buildActivity(HomeTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Shadows.shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        List<String> heard = new CopyOnWriteArrayList<>();
        // Ajie is on the call screen of her room (another device)
        WebSocket anchor = new OkHttpClient().newWebSocket(new Request.Builder().url(System.getProperty(BackendServer.PROPERTY)
                + "/access1v1?room_id=71007&source_id=507&source=1").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                heard.add(text);
            }
        });
        User ajie = new User();
        // platformId 1007 picks the anchor to call, while originId and origin tie the call to the
        // socket opened above.
        ajie.platformId = 1007;
        ajie.originId = 507;
        ajie.origin = 1;
        // navToOvoCall records the call screen's intent on home, and the next line turns that
        // intent into a real activity.
        OneVsOneHelper.navToOvoCall(home.get(), ajie, "ovo_list", true);
        Intent call = LiveTestSupport.nextStarted(home.get());
        ActivityController<OneVsOneUserActivity> screen = Robolectric.buildActivity(OneVsOneUserActivity.class, call).setup();
        // Pausing and stopping home leaves the call screen in front, as on a device.
        home.pause().stop();
        // Streaming the list is safe while OkHttp appends to it, since a CopyOnWriteArrayList
        // iterates over a snapshot.
        idleUntil(() -> heard.stream().anyMatch(m -> m.contains("\"type\":2"))); // it rings on her side

        anchor.send("{\"p\":122,\"d\":1,\"m\":{\"p\":5}}"); // she declines: lives to watch on the call screen
        // lives() returns null until a showing dialog holds a RecyclerView, so this one wait
        // covers both the dialog and its first rows.
        idleUntil(() -> lives() != null && lives().getChildCount() > 0);
        assertTrue(lives().getAdapter() instanceof RecommendAnchorAdapter);
        // A dialog's context is a ContextWrapper, and its base context being the call screen shows
        // the dialog was opened on the call screen, not on home.
        assertSame(screen.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertFalse(screen.get().isFinishing());

        lives().getChildAt(0).performClick(); // a live opens, the call screen closes, the home screen stays
        // The live's intent is recorded on the call screen, the activity that started it.
        assertNotNull(LiveTestSupport.nextStarted(screen.get()));
        assertTrue(screen.get().isFinishing());
        assertFalse(home.get().isFinishing());
        // Code 1000 is the WebSocket normal closure, ending the anchor's connection at the end of
        // the test.
        anchor.close(1000, null);
    }

    /** The list of the dialog that shows last, if it shows the recommended lives. */
    private static RecyclerView lives() {
        // Returns null when there is no dialog or the newest one is dismissed, so callers can poll
        // it safely.
        if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
            return null;
        }
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The list is taken as the second child of the dialog's root layout; any other view there
        // yields null instead of a ClassCastException.
        View list = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        return list instanceof RecyclerView ? (RecyclerView) list : null;
    }
}
