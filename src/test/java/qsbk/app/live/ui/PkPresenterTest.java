/*
 * Exercises PK rounds between anchors under Robolectric with the local BackendServer: an invite
 * accepted and played to its end, a rejected invite followed by a random match that is then
 * cancelled, a random match accepted then closed, and a viewer's side with props and fog.
 * goLive(anchor) builds the push screen directly rather than through a route, gives it a cover and
 * starts it, returning once the room's websocket connects. shown() waits for the latest dialog of
 * a given type, and invite() scrolls the PK list until the named anchor's row appears.
 * closeRooms() runs after each test, closing viewer rooms and tearing down every push screen.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.WebSocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.widget.pk.PkInviteDialog;
import qsbk.app.live.widget.pk.PkListDialog;
import qsbk.app.live.widget.pk.PkRejectDialog;
import qsbk.app.live.widget.pk.PkValueView;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PkPresenterTest {

    /**
     * Static because goLive is static; closeRooms clears it after each test.
     */
    private static final List<ActivityController<LivePushActivity>> sPushScreens = new ArrayList<>();

    @After
    public void closeRooms() {
        // Viewer rooms are closed first, then each push screen is paused, stopped and destroyed.
        LivePullActivityTestAccess.closeRooms();
        for (ActivityController<LivePushActivity> push : sPushScreens) {
            push.pause().stop().destroy();
        }
        sPushScreens.clear();
    }

    /** The anchor's push screen, live with its room's websocket up. */
    static LivePushActivity goLive(String anchor) throws IOException {
        BackendServer.start();
        LiveTestSupport.signIn(anchor);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Built with no intent, unlike the routed open() in LivePushActivityTest.
        ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class).setup();
        sPushScreens.add(controller);
        LivePushActivity push = controller.get();
        push.mCameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        File cover = new File(push.getCacheDir(), "cover.jpg"); // with a cover picked, the start uploads it, then goes live
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        push.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cover)));
        push.findViewById(R.id.ll_start).performClick();
        // Waits only for the websocket, not for the push itself to be running.
        idleUntil(() -> push.mWebSocketPresenter.isConnected());
        return push;
    }

    static <T extends Dialog> T shown(Class<T> type) {
        // The latest dialog must both be of that type and be showing; one that was shown and then
        // dismissed does not count.
        idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Taps the button of the anchor of that name in the PK list. */
    static void invite(String name) {
        RecyclerView list = shown(PkListDialog.class).findViewById(R.id.rv_pk_list);
        // Each pass looks through the laid-out rows for the name and taps that row's action
        // button; if the name is not found it scrolls 200 px and returns false, so idleUntil tries
        // again on the newly shown rows.
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                    row.findViewById(R.id.tv_action).performClick();
                    return true;
                }
            }
            list.scrollBy(0, 200);
            return false;
        });
    }

    static String text(Activity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }

    static boolean shows(Activity room, int id) {
        View view = room.findViewById(id);
        // A view missing from the layout counts as not shown instead of throwing.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void anInvitedAnchorAcceptsAndTheRoundCountsItsPointsDownToTheResultAndEnds() throws IOException {
        LivePushActivity push = goLive("Kaka");
        // doPk opens the PK list that invite() then searches.
        push.doPk();
        invite("Xiaolin");

        idleUntil(() -> shows(push, R.id.pk_container) && "Xiaolin".equals(text(push, R.id.tv_pk_name_other)));
        assertEquals("Kaka", text(push, R.id.tv_pk_name_owner));
        // The round has started once the time label begins with the running-status string.
        idleUntil(() -> text(push, R.id.tv_pk_time_left).startsWith(push.getString(R.string.live_pk_status_running)));

        WebSocket viewer = LivePullActivityTest.joinAs(push.getRoomId(), 513, 2); // Yoyo sends a rose
        viewer.send("{\"p\":6,\"d\":1,\"m\":{\"g\":{\"i\":5},\"n\":1,\"p\":10}}");
        PkValueView points = push.findViewById(R.id.view_pk_value);
        // The gift lands on the inviting anchor's side only: 10 points for the owner and 0 for the
        // other side.
        idleUntil(() -> points.getOwnerPoint() == 10 && points.getOtherPoint() == 0);

        idleUntil(() -> shows(push, R.id.pk_result_owner)); // the points win, then the punishment
        // Checks the resource the result image was created from, which is the win drawable.
        assertEquals(R.drawable.live_pk_win, shadowOf(((ImageView) push.findViewById(R.id.pk_result_owner)).getDrawable()).getCreatedFromResId());
        idleUntil(() -> text(push, R.id.tv_pk_time_left).startsWith(push.getString(R.string.live_pk_status_punish)));
        // The round ends without further input from the test: the container hides and PK mode
        // turns off.
        idleUntil(() -> !shows(push, R.id.pk_container) && !push.isInPkMode());
        viewer.close(1000, null);
    }

    @Test
    public void aRejectedInviteOffersARandomMatchWhichTheStatusBarReopensToCancel() throws IOException {
        LivePushActivity push = goLive("Ajie");
        push.doPk();
        invite("Nuonuo");

        shown(PkRejectDialog.class).findViewById(R.id.btn_positive).performClick(); // random match
        idleUntil(() -> shows(push, R.id.fl_pk_status));
        assertEquals(push.getString(R.string.live_pk_matching), text(push, R.id.tv_pk_status));

        // Tapping the matching status bar reopens the PK list, where the random-match button now
        // offers to cancel; tapping it switches the label back to random match.
        push.findViewById(R.id.fl_pk_status).performClick();
        TextView button = shown(PkListDialog.class).findViewById(R.id.btn_random_match);
        assertEquals(push.getString(R.string.live_pk_match_cancel), button.getText().toString());
        button.performClick();
        assertEquals(push.getString(R.string.live_pk_random_match), button.getText().toString());
        // Frames are matched as raw text containing both "ps":18 and "ir":9007; once one arrives,
        // random PK must be off.
        idleUntil(() -> BackendServer.roomFrames().stream().anyMatch(f -> f.contains("\"ps\":18") && f.contains("\"ir\":9007")));
        assertEquals(false, push.mPkPresenter.isInRandomPk());
    }

    @Test
    public void aRandomMatchInvitesTheAnchorWhoAcceptsAndClosesThePkThenPushesAgain() throws IOException {
        LivePushActivity push = goLive("Lele");
        push.doPk();
        // The random-match button in the PK list starts the match that leads to the invite below.
        shown(PkListDialog.class).findViewById(R.id.btn_random_match).performClick();

        shown(PkInviteDialog.class).findViewById(R.id.btn_positive).performClick(); // a matched anchor invites: accept
        idleUntil(() -> shows(push, R.id.pk_container) && "Tiantian".equals(text(push, R.id.tv_pk_name_other)));

        push.doPk(); // in a PK: asks, then closes it
        // The confirm is taken as any Dialog, and its positive view is clicked.
        shown(Dialog.class).findViewById(R.id.positive).performClick();
        idleUntil(() -> !shows(push, R.id.pk_container) && !push.isInPkMode());
        idleUntil(() -> LivePushActivityTest.isPushing(push)); // the PK's end restarts the anchor's push
    }

    @Test
    public void aViewerSeesTheRoundWithTheirPropsAndFogsTheirAnchorsPoints() {
        BackendServer.start();
        LiveTestSupport.signIn("Yoyo");
        ConfigInfoUtil.instance().updateConfigInfo(true); // this viewer's bag, whoever signed in before
        // Joins room 9004 as a viewer, waiting until its websocket connects, before the server
        // starts a PK between rooms 9005 and 9004.
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9004);
        BackendServer.startPk(9005, 9004);

        idleUntil(() -> shows(room, R.id.pk_container) && "Momo".equals(text(room, R.id.tv_pk_name_other)));
        View fog = room.findViewById(R.id.view_send_frog);
        // Waits for the fog and healing prop badges to read 2 and 1.
        idleUntil(() -> "2".equals(text(room, R.id.view_send_frog, R.id.badge)) && "1".equals(text(room, R.id.view_send_healing, R.id.badge)));
        assertEquals(View.VISIBLE, fog.getVisibility());

        // Using the fog prop shows the fog view, while the owner-side fog value label stays
        // INVISIBLE.
        fog.performClick();
        idleUntil(() -> shows(room, R.id.view_pk_fog));
        assertEquals(View.INVISIBLE, room.findViewById(R.id.tv_pk_value_owner_fog).getVisibility());
    }

    @Test
    public void aLongerFogArrivingLaterKeepsTheFogUpForItsOwnTime() {
        BackendServer.start();
        LiveTestSupport.signIn("Yoyo");
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9004);
        BackendServer.startPk(9005, 9004);
        idleUntil(() -> shows(room, R.id.pk_container));

        // Two p 112 frames arrive two seconds apart, carrying 5 and then 10 in ift.ms. The first
        // fog would end at 5 s, while the second runs from 2 s to 12 s, so at the 6 s check the
        // fog must still be visible.
        room.receiveMessageAndRefreshUI(LiveMessageFactory.parse("{\"p\":112,\"m\":{\"ps\":13,\"ift\":{\"ms\":5},\"rft\":{\"ms\":0}}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.receiveMessageAndRefreshUI(LiveMessageFactory.parse("{\"p\":112,\"m\":{\"ps\":13,\"ift\":{\"ms\":10},\"rft\":{\"ms\":0}}}"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // past the first fog's 5 s, within the second's 10
        assertEquals(View.VISIBLE, room.findViewById(R.id.view_pk_fog).getVisibility());
    }

    /**
     * Reads a TextView nested inside another view, used here for the prop buttons' badges.
     */
    static String text(Activity room, int view, int child) {
        return ((TextView) room.findViewById(view).findViewById(child)).getText().toString();
    }
}
