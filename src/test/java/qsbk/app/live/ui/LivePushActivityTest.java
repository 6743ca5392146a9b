/*
 * Drives the anchor's push screen under Robolectric against the local BackendServer, covering
 * opening it by its route, going live with and without a cover, push restarts, the bottom panels,
 * mic invites, suspending in the background and closing. open() signs in, grants camera and audio,
 * routes from the home list and gives the camera view a surface; goLive() then feeds in a cropped
 * cover, taps start and waits until the push runs. Assertions read activity fields and presenters,
 * request and websocket frame counts from BackendServer, and the stream presenter's log lines
 * through ShadowLog. Every screen open() builds is recorded in a static list that endTheLives()
 * tears down after each test.
 */
package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.presenter.stream.OnStreamMediaCameraListener;
import qsbk.app.live.presenter.stream.OnStreamMediaMicListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPushListener;
import qsbk.app.live.ui.bottomaction.ActionItemView;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.widget.live.AdminListDialog;
import qsbk.app.live.widget.live.LivePushEndDialog;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {

    /**
     * Static so the static open() helper can record controllers; it outlives the test instance, so
     * endTheLives() has to clear it or the next test would tear down screens that were already
     * destroyed.
     */
    private static final List<ActivityController<LivePushActivity>> sOpened = new ArrayList<>();

    /** Ends what the test opened: the screen's end deletes its stream (a PK keeps it, so it is ended here). */
    @After
    public void endTheLives() {
        for (ActivityController<LivePushActivity> controller : sOpened) {
            LivePushActivity push = controller.get();
            // Sampled before teardown, so the branch below follows the PK state the test left the
            // screen in.
            boolean inPk = push.isInPkMode();
            controller.pause().stop().destroy();
            if (inPk) {
                push.stopPush(true);
            }
            // Blocks until the stream id field is null or empty, so no test ends while its stream
            // is still being ended.
            idleUntil(() -> TextUtils.isEmpty(push.mLiveStreamId));
        }
        sOpened.clear();
    }

    /** The push screen as the app reaches its route, signed in, the camera view given its surface. */
    static ActivityController<LivePushActivity> open() {
        BackendServer.start();
        LiveTestSupport.signIn("Lele"); // no room live
        // Robolectric grants these at the application level, so the screen's permission checks
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity home = LiveTestSupport.launchHome("livelist");
        // Robolectric does not start the routed activity; it only records the intent, which
        // nextStarted returns and buildActivity below turns into a real screen.
        ARouter.getInstance().build(ARouterConstants.Path.Live.NEW).navigation(home);
        Intent intent = LiveTestSupport.nextStarted(home);
        // Fails here if the route resolves to another class, rather than later in a confusing way.
        assertEquals(LivePushActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible in one call.
        ActivityController<LivePushActivity> controller = Robolectric.buildActivity(LivePushActivity.class, intent).setup();
        sOpened.add(controller);
        LivePushActivity push = controller.get();
        // No real surface is created under Robolectric, so the view's own listener is called with
        // a 720 by 1280 texture.
        push.mCameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        return controller;
    }

    /** Picks a cover (the crop's result) and starts the live; returns once the push is connected. */
    static LivePushActivity goLive(LivePushActivity push) throws IOException {
        // Writes a five-byte file into the cache directory to act as the picked cover; the upload
        // count in the cover test shows it gets sent.
        File cover = new File(push.getCacheDir(), "cover.jpg");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // Hands the file back as if the crop step had finished, with its file URI under
        // EXTRA_OUTPUT.
        push.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cover)));
        push.findViewById(R.id.ll_start).performClick();
        // Waits for both the presenter's pushing flag and the connecting label being GONE, so
        // callers get a live that has fully started.
        idleUntil(() -> isPushing(push) && push.findViewById(R.id.tv_connecting).getVisibility() == View.GONE);
        return push;
    }

    static boolean isPushing(LivePushActivity push) {
        // The field's declared type lacks isPushing, so it is cast; a presenter not implementing
        // OnStreamMediaPushListener would throw ClassCastException.
        return ((OnStreamMediaPushListener) push.mStreamMediaPresenter).isPushing();
    }

    /** The URLs the stream presenter started pushing to, in order. */
    static List<String> pushes() {
        // Keeps the text between the prefix and ", streamId" from each matching log line; for
        // "startPush streamUrl U1, streamId 7" it adds "U1". The order of the list is the order of
        // the log.
        List<String> urls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StreamMediaPresenter")) {
            if (item.msg.startsWith("startPush streamUrl ")) {
                urls.add(item.msg.substring("startPush streamUrl ".length(), item.msg.indexOf(", streamId")));
            }
        }
        return urls;
    }

    static int logCount(String tag, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only whole-message matches count; a message with extra text around it is skipped.
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    /** The frames of that type the room's websocket got so far. */
    static int frames(int type) {
        int n = 0;
        for (String frame : BackendServer.roomFrames()) {
            // The p value must be followed by a comma or a closing brace, so type 3 does not count
            // frames with p 33. Frames are matched as raw text, so a nested object's p key with
            // that value also counts, for example the inner "p":10 of a gift frame when type is
            // 10.
            n += frame.matches(".*\"p\":" + type + "[,}].*") ? 1 : 0;
        }
        return n;
    }

    /** Taps the action with that icon in the bottom panel. */
    static void tapAction(LivePushActivity push, int icon) {
        RecyclerView items = push.findViewById(R.id.bottom_actions).findViewById(R.id.rv_content);
        // Waits until at least one item view exists; only laid-out children are searched, so an
        // action not laid out ends in the assertion error below.
        idleUntil(() -> items.getChildCount() > 0);
        for (int i = 0; i < items.getChildCount(); i++) {
            ActionItemView item = items.getChildAt(i).findViewById(R.id.item);
            // Actions are matched by their icon resource, not their text, so callers pass the
            // drawable id.
            if (item.getAction().getIcon() == icon) {
                item.performClick();
                // Runs the work the click posted, so the caller's assertions see its effects.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no action");
    }

    static void confirm(LivePushActivity push, String tag) {
        // DialogFragment.show only commits its transaction asynchronously, so pending transactions
        // are run first; without that, findFragmentByTag would return null.
        push.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) push.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View muteHint(LivePushActivity push) {
        // Only the direct children of the container are searched, and the hint is matched by the
        // text of the live_mute_hint string rather than by an id.
        ViewGroup container = push.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TextView && push.getString(R.string.live_mute_hint).contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        throw new AssertionError("no mute hint");
    }

    @Test
    public void openingThePushScreenShowsThePreviewAndKeepsTheStartSettings() {
        LivePushActivity push = open().get();
        assertEquals(View.VISIBLE, push.findViewById(R.id.layout_start_live).getVisibility());
        assertFalse(LiveTestSupport.statEvents("mobile_anchor_start_visit").isEmpty());
        assertTrue(((OnStreamMediaCameraListener) push.mStreamMediaPresenter).isCameraEnabled());

        GridView grid = push.findViewById(R.id.live_grid);
        // getView builds a new item view and clicking it runs that item's own listener, so the
        // grid need not be laid out; the first click stores 4 and shows the tip.
        grid.getAdapter().getView(2, null, grid).performClick(); // QQ
        assertEquals(4, PreferenceUtils.instance().getInt("live_push_default_share_platform", -1));
        assertEquals(View.VISIBLE, push.findViewById(R.id.tips_share_to_qq).getVisibility());
        grid.getAdapter().getView(2, null, grid).performClick();
        // The second click stores -1; the default here is 0, so a removed key would fail this
        // check.
        assertEquals(-1, PreferenceUtils.instance().getInt("live_push_default_share_platform", 0));
        assertEquals(View.GONE, push.findViewById(R.id.tips_share_to_qq).getVisibility());

        TextView location = push.findViewById(R.id.tv_location);
        // The location toggle may start on or off; switching it on first makes the next click a
        // known change to off.
        if (!location.isSelected()) {
            push.findViewById(R.id.ll_location).performClick();
        }
        push.findViewById(R.id.ll_location).performClick();
        assertFalse(location.isSelected());
        assertEquals(push.getString(R.string.live_location_off), location.getText().toString());

        push.findViewById(R.id.ll_pixel).performClick();
        // Read with a default of true, so the check only passes if false was actually stored.
        assertFalse(PreferenceUtils.instance().getBoolean("live_push_hq", true));
        assertEquals(push.getString(R.string.live_sd), ((TextView) push.findViewById(R.id.tv_pixel)).getText().toString());

        // The baseline ignores earlier camera opens; switching cameras must log exactly one more
        // onCameraReady.
        int opened = logCount("StreamMediaPresenter", "onCameraReady");
        push.findViewById(R.id.ll_switch).performClick();
        assertEquals(opened + 1, logCount("StreamMediaPresenter", "onCameraReady"));
    }

    @Test
    public void withACoverTheLiveStartsOnTheStreamTheStandInGives() throws Exception {
        LivePushActivity push = open().get();
        // Counts are taken before going live, so only the requests from this start are compared.
        int uploads = BackendServer.requests("/v1/anchorcover/cover/upload").size();
        int sockets = BackendServer.requests("/create").size();
        goLive(push);
        assertEquals(uploads + 1, BackendServer.requests("/v1/anchorcover/cover/upload").size());
        assertEquals(sockets + 1, BackendServer.requests("/create").size());
        // The push URL comes from the server's reply, and pushes() shows it was the only URL
        // pushed to.
        assertTrue(push.mLivePushUrl.startsWith("rtmp://push.live.example/live/qb"));
        assertEquals(List.of(push.mLivePushUrl), pushes());
        assertTrue(push.mWebSocketPresenter.isConnected());
        assertEquals(0, LiveTestSupport.statEvents("mobile_live_start").get(0).getInt("is_first")); // Lele has been live before
        assertEquals(View.GONE, push.findViewById(R.id.layout_start_live).getVisibility());
    }

    @Test
    public void withoutACoverTheLiveStartsWithNoUpload() {
        LivePushActivity push = open().get();
        int created = BackendServer.requests("/v1/live/stream/new").size();
        int uploads = BackendServer.requests("/v1/anchorcover/cover/upload").size();
        push.findViewById(R.id.ll_start).performClick(); // the seed's config has a bitrate
        // The same wait as in goLive, written inline because goLive would first set a cover.
        idleUntil(() -> isPushing(push) && push.findViewById(R.id.tv_connecting).getVisibility() == View.GONE);
        assertEquals(created + 1, BackendServer.requests("/v1/live/stream/new").size());
        // With no cover set, the upload count stays the same while one new stream is created.
        assertEquals(uploads, BackendServer.requests("/v1/anchorcover/cover/upload").size());
    }

    @Test
    public void aType25MessageAndANetworkLossRestartThePush() throws IOException {
        LivePushActivity push = goLive(open().get());
        String url = push.mLivePushUrl;

        // A frame with p 25 is fed straight into the websocket presenter; the push stops at once
        // and starts again on the same URL after two seconds of main-looper time.
        push.mWebSocketPresenter.onReceiveMessage(LiveMessageFactory.parse("{\"p\":25,\"m\":{}}"));
        assertFalse(isPushing(push));
        shadowOf(push.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> isPushing(push));
        assertEquals(List.of(url, url), pushes());

        ConnectivityManager cm = push.getSystemService(ConnectivityManager.class);
        // Robolectric sends no network changes by itself, so every registered callback is told the
        // network was lost and then that it is available; the push stops and resumes on the same
        // URL, the third start in the log.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(cm.getActiveNetwork());
        }
        assertFalse(isPushing(push));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        idleUntil(() -> isPushing(push));
        assertEquals(List.of(url, url, url), pushes());
    }

    @Test
    public void theMoreAndToolPanelsActWhileLive() throws IOException {
        LivePushActivity push = goLive(open().get());
        View panel = push.findViewById(R.id.bottom_actions);
        assertEquals(View.VISIBLE, panel.getVisibility()); // shown by itself on the first lives
        String url = push.mLivePushUrl;

        // The new-push action asks first; after the confirm, a second startPush appears with a URL
        // different from the first one, and mLivePushUrl holds that new URL.
        tapAction(push, R.drawable.live_new_push);
        confirm(push, "live_new_push");
        idleUntil(() -> pushes().size() == 2);
        assertNotEquals(url, push.mLivePushUrl);
        assertEquals(push.mLivePushUrl, pushes().get(1));

        // The mute action turns local audio off and adds the mute hint to the container.
        tapAction(push, R.drawable.live_mute_selector);
        assertFalse(push.mStreamMediaPresenter.mLocalAudioOpen);
        assertEquals(View.VISIBLE, muteHint(push).getVisibility());

        tapAction(push, R.drawable.live_fontsize_selector);
        assertEquals(Boolean.TRUE, push.fontSizeLiveData.getValue());

        // The admin action opens AdminListDialog and hides the bottom panel.
        tapAction(push, R.drawable.live_admin);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdminListDialog);
        assertEquals(View.GONE, panel.getVisibility());

        // The panel was hidden by the admin action, so showToolsView is called to bring it back
        // before the beauty action is searched for there.
        push.showToolsView();
        tapAction(push, R.drawable.live_beauty);
        assertTrue(push.mRenderPresenter.isShowing());
    }

    @Test
    public void aMicInviteIsRefusedInAPk() throws IOException {
        LivePushActivity push = goLive(open().get());
        // another anchor's PK invitation was accepted: the room's websocket says so (PK status 4)
        push.mWebSocketPresenter.onReceiveMessage(LiveMessageFactory.parse(
                "{\"p\":111,\"m\":{\"ps\":4,\"c\":\"pk_channel\",\"ii\":99901,\"is\":1,\"ir\":9001,\"im\":7}}"));
        assertTrue(push.isInPkMode());
        // Counts p 35 frames before the invite; an unchanged count afterwards shows that the
        // refused invite sent nothing.
        int invites = frames(35);
        push.doMicConnect(new User());
        assertEquals(push.getString(R.string.live_mic_pk_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(invites, frames(35));
    }

    @Test
    public void aMicInviteGoesToTheRoomUnlessAMicLinkIsConnecting() throws IOException {
        LivePushActivity push = goLive(open().get());
        int invites = frames(35);
        User user = new User();
        push.doMicConnect(user);
        // Exactly one new p 35 frame must reach the room.
        idleUntil(() -> frames(35) == invites + 1);

        OnStreamMediaMicListener mic = (OnStreamMediaMicListener) push.mStreamMediaPresenter;
        // Starts a mic link on the presenter directly so that one is in progress; a second invite
        // is then refused with the inviting-limit toast.
        mic.initMicConnect();
        mic.openMicConnect(1, "pk_channel", "1", "2");
        push.doMicConnect(user);
        assertEquals(push.getString(R.string.live_mic_inviting_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppingSuspendsOnceAndTheNextConnectContinues() throws IOException {
        ActivityController<LivePushActivity> controller = open();
        LivePushActivity push = goLive(controller.get());
        // Baselines for the p 33 and p 34 frames, so only the ones this test causes are counted.
        int suspends = frames(33);
        int continues = frames(34);

        // Leaving the screen sends one p 33 frame and stops the push.
        controller.pause().stop();
        push.onCallOffHook(); // a call while away suspends nothing more
        idleUntil(() -> frames(33) == suspends + 1);
        assertFalse(isPushing(push));

        // Coming back resumes the push and sends one p 34 frame; the p 33 count still shows a
        // single suspend, including the call made while away.
        controller.restart().resume();
        idleUntil(() -> isPushing(push) && frames(34) == continues + 1);
        assertEquals(suspends + 1, frames(33));
    }

    @Test
    public void closingTheLiveAsksThenEndsTheStreamAndShowsTheEndLayout() throws IOException {
        LivePushActivity push = goLive(open().get());
        push.onBackPressed(); // the first lives open the more panel: back closes it
        WebSocket viewer = LivePullActivityTest.joinAs(push.getRoomId(), 504, 1); // Dabai, the one viewer
        // Waits for the viewer's entry line in the message list, so the viewer is in the room
        // before the close.
        idleUntil(() -> push.mMessages.stream().anyMatch(m -> LiveMessageAdapter.lineOf(m).equals("Dabai: 进入直播间")));
        int closes = frames(12);
        int deletes = BackendServer.requests("/v1/live/stream/delete").size();

        push.findViewById(R.id.btn_close).performClick();
        confirm(push, "live_push_close");
        // Waits for both the stream delete request and exactly one new p 12 frame.
        idleUntil(() -> BackendServer.requests("/v1/live/stream/delete").size() > deletes && frames(12) == closes + 1);
        assertFalse(isPushing(push));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LivePushEndDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_online)).getText().toString()); // the anchor is no viewer
        // The screen stays open behind the end dialog instead of finishing.
        assertFalse(push.isFinishing());
        // Closes the viewer's socket with the normal-closure code 1000.
        viewer.close(1000, null);
    }
}
