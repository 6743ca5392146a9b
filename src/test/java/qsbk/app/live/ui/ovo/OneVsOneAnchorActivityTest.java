/*
 * Runs the one-on-one anchor setup screen against the local backend in three flows. One goes on
 * hold and takes a call, one sets a price and uploads a cropped cover before starting, and one
 * picks a show video that is copied and uploaded. Each flow signs in, launches home, waits for
 * OneVsOneHelper to hold the anchor privilege fetched at start, routes to the setup screen with
 * next set, and waits for the settings container. OneVsOneHelper keeps the privilege and the room
 * id as shared state, which the tests reset with updatePrivilege and updateRoomId.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.FeedItem;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.upload.VideoUploadActivity;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OneVsOneAnchorActivityTest {

    @Test
    public void anAnchorGoesOnHoldAnswersACallAndGradesIt() {
        BackendServer.start();
        LiveTestSupport.signIn("Nuonuo");
        Activity home = LiveTestSupport.launchHome(null);
        // Audio and camera are granted up front so the screen's permission checks pass.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The startup status answer is awaited first, so it does not undo the privilege and room
        // reset that follows.
        idleUntil(OneVsOneHelper::hasPrivilege); // the start's anchor status
        OneVsOneHelper.updatePrivilege(0);
        OneVsOneHelper.updateRoomId(0);
        ARouter.getInstance().build(ARouterConstants.Path.OneVsOne.NEW).withBoolean("next", true).navigation(home);
        OneVsOneAnchorActivity screen = Robolectric.buildActivity(OneVsOneAnchorActivity.class, LiveTestSupport.nextStarted(home))
                .setup().get();
        idleUntil(() -> screen.findViewById(R.id.container_setting) != null); // the setup loaded: its settings open
        TextView price = screen.findViewById(R.id.tv_call_price);
        // The price line shows the server's 20 per minute for this user.
        assertEquals("20钻/分钟", price.getText().toString());

        // without the privilege the price is gated: the apply screen opens
        price.performClick();
        Intent apply = LiveTestSupport.nextStarted(screen);
        assertEquals(OneVsOneApplyForPrivilegeActivity.class.getName(), apply.getComponent().getClassName());

        // the anchor's status (privilege) from the server, then on hold: the call room opens and the screen joins it
        OneVsOneHelper.checkOvoAnchorStatus(null);
        idleUntil(OneVsOneHelper::hasPrivilege);
        // The status button puts the anchor on hold, which opens a call room with a positive id.
        screen.findViewById(R.id.btn_status).performClick();
        idleUntil(OneVsOneHelper::isCallOnHold);
        long room = OneVsOneHelper.getRoomId();
        assertTrue(room > 0);

        // Kaka calls from another device: it rings here, the anchor accepts, the mic connects
        WebSocket caller = new OkHttpClient().newWebSocket(new Request.Builder().url(System.getProperty(BackendServer.PROPERTY)
                + "/access1v1?room_id=" + room + "&source_id=511&source=1").build(), new WebSocketListener() {
        });
        // The screen's own socket is waited for so it is in the room before the caller sends.
        idleUntil(() -> screen.mWebSocketPresenter.isConnected());
        // After the caller's first message the accept button shows, with the caller's name.
        caller.send("{\"p\":122,\"d\":1,\"m\":{\"p\":1}}");
        idleUntil(() -> screen.findViewById(R.id.btn_accept).isShown());
        assertEquals("Kaka", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        screen.findViewById(R.id.btn_accept).performClick();
        idleUntil(() -> screen.mMicPresenter.isMicConnecting());

        // Kaka hangs up: the call ends with the grade dialog
        caller.send("{\"p\":122,\"d\":2,\"m\":{\"p\":5}}");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OneVsOneGradeDialog);
        // Code 1000 is a normal WebSocket close.
        caller.close(1000, null);
    }

    @Test
    public void theSetupSetsThePriceAndUploadsTheCroppedCoverBeforeItStarts() throws Exception {
        BackendServer.start();
        LiveTestSupport.signIn("Lele"); // privileged, 40 a minute, no room
        Activity home = LiveTestSupport.launchHome(null);
        OneVsOneHelper.updateRoomId(0);
        idleUntil(OneVsOneHelper::hasPrivilege); // the start's anchor status
        ARouter.getInstance().build(ARouterConstants.Path.OneVsOne.NEW).withBoolean("next", true).navigation(home);
        OneVsOneAnchorActivity screen = Robolectric.buildActivity(OneVsOneAnchorActivity.class, LiveTestSupport.nextStarted(home))
                .setup().get();
        idleUntil(() -> screen.findViewById(R.id.container_setting) != null);

        // the price picker: pick 100, the server takes it and the line shows it
        screen.findViewById(R.id.tv_call_price).performClick();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The price panel is the last child added to the content view; its second child is the
        // NumberPicker and its first holds the row whose third child is tapped to apply.
        ViewGroup panel = (ViewGroup) ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        ((NumberPicker) panel.getChildAt(1)).setValue(4);
        ((ViewGroup) panel.getChildAt(0)).getChildAt(2).performClick();
        TextView price = screen.findViewById(R.id.tv_call_price);
        idleUntil(() -> "100钻/分钟".equals(price.getText().toString()));

        // the cropped cover is uploaded on start, then the call room opens
        File cover = File.createTempFile("cover", ".jpg");
        Files.write(cover.toPath(), new byte[]{1, 2, 3});
        screen.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cover)));
        // Start uploads the cover and opens the room; the beauty setting reminder fragment appears
        // after that.
        screen.findViewById(R.id.btn_start).performClick();
        idleUntil(() -> OneVsOneHelper.getRoomId() > 0);
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("ovo_beauty_setting_remind") != null);
    }

    @Test
    public void aPickedShowVideoIsCopiedOffTheMainThreadAndUploaded() throws Exception {
        BackendServer.start();
        LiveTestSupport.signIn("Lele");
        Activity home = LiveTestSupport.launchHome(null);
        OneVsOneHelper.updateRoomId(0);
        idleUntil(OneVsOneHelper::hasPrivilege);
        ARouter.getInstance().build(ARouterConstants.Path.OneVsOne.NEW).withBoolean("next", true).navigation(home);
        OneVsOneAnchorActivity screen = Robolectric.buildActivity(OneVsOneAnchorActivity.class, LiveTestSupport.nextStarted(home))
                .setup().get();
        idleUntil(() -> screen.findViewById(R.id.container_setting) != null);

        // the anchor picks a video: the picker screen copies it off the main thread, then returns it
        screen.findViewById(R.id.live_ovo_setting_sdv_video_upload).performClick();
        // The upload tile starts the video picker screen, built here from that intent.
        Intent upload = LiveTestSupport.nextStarted(screen);
        VideoUploadActivity picker = Robolectric.buildActivity(VideoUploadActivity.class, upload).setup().get();
        Uri video = Uri.parse("content://media/external/video/media/7");
        byte[] bytes = {4, 5, 6, 7};
        // The content URI is backed by the given bytes, and the chooser the picker launched is
        // answered with that URI.
        Shadows.shadowOf(picker.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(bytes));
        Intent chooser = Shadows.shadowOf(picker).getNextStartedActivity();
        Shadows.shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
        // Still running right after the result shows that the copy happens off the main thread;
        // the test then waits for the screen to finish.
        assertFalse(picker.isFinishing());
        idleUntil(picker::isFinishing);
        Intent picked = Shadows.shadowOf(picker).getResultIntent();
        // The returned FeedItem's video_url is a local file path holding the same bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(((FeedItem) picked.getSerializableExtra("data")).video_url).toPath()));

        // back on the setup screen the video is uploaded and published as the show video
        Shadows.shadowOf(screen).receiveResult(upload, Activity.RESULT_OK, picked);
        idleUntil(() -> screen.findViewById(R.id.live_ovo_setting_tv_video_checking).getVisibility() == View.VISIBLE);
    }
}
