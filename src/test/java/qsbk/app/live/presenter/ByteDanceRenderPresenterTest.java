/*
 * Exercises the push screen's render presenter: the beauty panel, sticker picking and a
 * face-sticker room message. openPushScreen starts the backend, signs in, grants camera and audio
 * permissions and clears sticker data before building the screen; panel and tapItem reach the
 * shown feature panel and tap its list items once laid out. The sticker test lets a bundle
 * download and unzip, then checks the saved path and that a beauty setting clears the sticker
 * mark. The message test reads the presenter's private effect queue by reflection.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedList;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.byteDance.ResourceHelper;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.utils.StickerDataManager;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.ye.videotools.camera.EffectNode;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ByteDanceRenderPresenterTest {

    static LivePushActivity openPushScreen() {
        BackendServer.start();
        LiveTestSupport.signIn("Xiaoyu");
        // Permissions are granted before the screen is set up, so it can start without asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        StickerDataManager.getInstance().clear(); // as a fresh process has it: an earlier test's screen may have left a load unanswered
        return Robolectric.buildActivity(LivePushActivity.class).setup().get();
    }

    static View panel(LivePushActivity push) {
        // The view of the feature panel the presenter shows now.
        return push.mRenderPresenter.getShowingFeatureFragment().getView();
    }

    static void tapItem(View panel, int list, int index) {
        RecyclerView items = panel.findViewById(list);
        // List items are laid out after the looper runs, so this waits until a child exists at
        // that index.
        idleUntil(() -> items.getChildCount() > index);
        items.getChildAt(index).performClick();
        // Runs work the click posted, so a value it sets can be read right after.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theBeautyPanelTurnsBeautyOnWithAFilterAndOffWithTheDefaultAndBackClosesIt() {
        LivePushActivity push = openPushScreen();
        push.findViewById(R.id.ll_start_beauty).performClick();
        assertTrue(push.mRenderPresenter.isShowing());

        View panel = panel(push);
        panel.findViewById(R.id.tv_tab_filter).performClick();
        tapItem(panel, R.id.rv_effect, 1); // the first filter after the original picture
        // The value is compared as a Boolean object; a null value would fail the test here.
        assertEquals(Boolean.TRUE, push.mRenderPresenter.isBeauty.getValue());

        panel.findViewById(R.id.tv_effect_default).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, push.mRenderPresenter.isBeauty.getValue());

        // A back press while the panel shows is taken by the screen and closes the panel.
        assertTrue(push.onInterceptBackPressed());
        assertFalse(push.mRenderPresenter.isShowing());
    }

    @Test
    public void aPickedStickerIsSavedAndMarkedUntilABeautySettingTakesOver() {
        LivePushActivity push = openPushScreen();
        ShadowStatFs.registerStats(CachePath.getDownloadTempPath(), 100, 100, 100); // the device's free space for the download
        File catEars = new File(ResourceHelper.getDownloadedStickerDir(), "301");
        View stickerButton = push.findViewById(R.id.ll_start_sticker);

        stickerButton.performClick();
        tapItem(panel(push), R.id.rv_sticker, 1); // after the "none" item: its bundle downloads from the stand-in
        // The sticker button turns selected once the download and apply have finished, so it
        // serves as the wait's end.
        idleUntil(stickerButton::isSelected);
        assertTrue(new File(catEars, "Cat ears/sticker.json").exists()); // unzipped
        // The saved preference is the path of the sticker's unzipped directory.
        assertEquals(catEars.getAbsolutePath(), PreferenceUtils.instance().getString("live_sticker"));

        push.findViewById(R.id.ll_start_beauty).performClick();
        // The first beauty item is enough to clear the sticker mark and its flag.
        tapItem(panel(push), R.id.rv_effect, 0);
        assertFalse(stickerButton.isSelected());
        assertEquals(Boolean.FALSE, push.mRenderPresenter.isSticker.getValue());
    }

    @Test
    public void aFaceStickerMessageAppliesItsBundleThroughTheRenderer() throws Exception {
        LivePushActivity push = openPushScreen();
        File bundle = new File(CachePath.getBeautyBundlePath() + "301"); // already downloaded
        // An existing directory makes the bundle count as already downloaded.
        bundle.mkdirs();
        push.receiveMessageAndRefreshUI(LiveMessageFactory.parse( // as the room's websocket hands it on
                "{\"p\":114,\"m\":{\"sid\":301,\"name\":\"cat\",\"dwn\":\"https://res.app.example/sticker/301.zip\",\"t\":5}}"));

        Field queue = ByteDanceRenderPresenter.class.getDeclaredField("mEffectNodes");
        queue.setAccessible(true);
        // The last node in the queue is the one the message added most recently.
        EffectNode applied = ((LinkedList<EffectNode>) queue.get(push.mRenderPresenter)).getLast();
        assertEquals(6, applied.type);
        // The applied path is the bundle directory followed by the message's name.
        assertEquals(bundle.getPath() + "/cat", applied.paths[0]);
    }
}
