/*
 * Checks the video encoder settings screen: that its route opens it, and that what it saves is
 * what VideoEncoderParamConfig.getVideoEncoderParam reads back for an encode mode. Each test picks
 * a spinner item, idles the main looper so the selection is handled, taps submit, and then
 * compares the stored triple of ints.
 */
package qsbk.app.live.ui.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.Launcher;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.trtc.TRTCCloudConstants.VideoEncMode;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderParamConfigActivityTest {

    @Test
    public void theRouteOpensTheScreenWhichSavesWhatThePushReads() {
        Activity home = Launcher.launch().get();
        ARouter.getInstance().build(ARouterConstants.Path.Live.VIDEO_ENCODER_PARAM_CONFIG).navigation(home);
        Intent next = LiveTestSupport.nextStarted(home);
        assertEquals(VideoEncoderParamConfigActivity.class.getName(), next.getComponent().getClassName());
        // Selections made before the spinners are laid out come without a view.
        VideoEncoderParamConfigActivity activity = Robolectric.buildActivity(VideoEncoderParamConfigActivity.class, next).setup().get();
        // Idling after setup lets the spinners settle their first selections before the test
        // changes one.
        shadowOf(Looper.getMainLooper()).idle();

        ((Spinner) activity.findViewById(R.id.spinner_bitrate)).setSelection(4);
        // Idled so the new selection has been handled before submit reads it.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_submit).performClick();

        // what the TRTC push presenter's setVideoEncoderParam reads for a live push
        assertArrayEquals(new int[]{112, 500, 200}, VideoEncoderParamConfig.getVideoEncoderParam(true, VideoEncMode.LIVE));
    }

    @Test
    public void theMicLinkScenesDefaultBitrateOffTheListSavesTheClosestListedOne() {
        // Only the app launch is needed here; the activity is built without an intent, since the
        // other test covers the route.
        Launcher.launch();
        VideoEncoderParamConfigActivity activity = Robolectric.buildActivity(VideoEncoderParamConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((Spinner) activity.findViewById(R.id.spinner_scene)).setSelection(1); // 直播连麦: 270P at 550, not a step of 100
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_submit).performClick();

        // 550 lies halfway between the 500 and 600 steps, and the MIC triple stores 500, the lower
        // of the two.
        assertArrayEquals(new int[]{106, 500, 200}, VideoEncoderParamConfig.getVideoEncoderParam(true, VideoEncMode.MIC));
    }
}
