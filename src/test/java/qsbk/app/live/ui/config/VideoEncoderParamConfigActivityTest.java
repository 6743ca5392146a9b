package qsbk.app.live.ui.config;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.trtc.TRTCCloudConstants.VideoEncMode;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderParamConfigActivityTest {

    @Test
    public void theScreenOpensOnTheStoredParamsAndSavesTheChosenBitrate() {
        // Selections made before the spinners are laid out come without a view.
        VideoEncoderParamConfigActivity activity = Robolectric.buildActivity(VideoEncoderParamConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((Spinner) activity.findViewById(R.id.spinner_bitrate)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_submit).performClick();

        assertArrayEquals(new int[]{112, 500, 200}, VideoEncoderParamConfig.getVideoEncoderParam(true, VideoEncMode.LIVE));
    }
}
