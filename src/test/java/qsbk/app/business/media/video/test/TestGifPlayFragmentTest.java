/*
 * Checks that a TestGifPlayFragment built from a fresh Article is playing its GIF video once it is
 * attached to a host activity. The test registers media info for the video address, adds the page
 * to the activity's content view and drains the main looper. It then reads the playing state from
 * the page's root view.
 */
package qsbk.app.business.media.video.test;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import qsbk.app.common.widget.GifVideoPlayerView2;
import qsbk.app.model.qarticle.Article;

@RunWith(RobolectricTestRunner.class)
public class TestGifPlayFragmentTest {

    @Test
    public void pagePlaysItsGifVideoItem() {
        // ShadowMediaPlayer can only prepare data sources it has info for; MediaInfo(3000, 0)
        // gives a 3000 ms duration and no preparation delay, so preparing completes on the next
        // looper pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://qiubai-video.qiushibaike.com/article/gif/BDPCP6BHC7OBYY9T.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestGifPlayFragment page = TestGifPlayFragment.newInstance(new Article());
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // commitNow attaches the page synchronously, but preparing and starting the player run as
        // main-looper work, so the looper must be idled before the assert.
        ShadowLooper.idleMainLooper();
        // The cast requires the page's root view to be a GifVideoPlayerView2; any other root view
        // makes the test throw.
        assertTrue(((GifVideoPlayerView2) page.requireView()).isPlaying());
    }
}
