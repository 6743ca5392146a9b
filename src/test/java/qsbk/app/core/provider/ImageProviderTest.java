/*
 * Checks the app's ImageProvider and WebPLoader on Fresco with native graphics. A fetched bitmap
 * must be copied out and then served from the memory cache. A local file inserted under a URL must
 * appear in the main disk cache under that URL's key. A WebPLoader with an interval must replace
 * the view's controller every interval until its activity is destroyed. These tests use their own
 * MockWebServer, started and stopped around each test.
 */
package qsbk.app.core.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import qsbk.app.core.ext.WebPLoader;
import qsbk.app.core.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
/** Native graphics: Fresco decodes into a reused bitmap, which the legacy shadows don't do. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProviderTest {

    /**
     * The tests build their URLs from this server, so requests come here and not to the app's
     * backend setting.
     */
    private final MockWebServer mServer = new MockWebServer();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer.start();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * Encodes a blank 8x6 ARGB image as PNG, so the decoded width of 8 can be checked.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void aFetchedBitmapIsCopiedOutAndThenServedFromTheMemoryCache() throws Exception {
        mServer.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png())));
        String url = mServer.url("/avatar.png").toString();
        ImageProvider provider = AppUtils.getInstance().getImageProvider();
        // Before the fetch, the synchronous lookup finds nothing and returns null.
        assertNull(provider.getCacheBitmap(mContext, url));

        AtomicReference<Bitmap> fetched = new AtomicReference<>();
        provider.getCacheBitmap(mContext, url, new ImageProvider.BitmapCallback() {
            @Override
            public void call(Bitmap bitmap) {
                fetched.set(bitmap);
            }

            @Override
            public void fail() {
            }
        });
        // The callback runs on the main looper, so the test idles until the bitmap arrives.
        idleUntil(() -> fetched.get() != null);
        assertEquals(8, fetched.get().getWidth());
        assertEquals("/avatar.png", mServer.takeRequest().getPath());

        // Only one response was queued, so this synchronous lookup has to be answered from memory.
        Bitmap cached = provider.getCacheBitmap(mContext, url);
        assertNotNull(cached);
        // The cached bitmap is a different object from the one handed to the callback.
        assertNotSame(fetched.get(), cached);
    }

    @Test
    public void aLocalFileIsStoredInTheDiskCacheUnderItsUrl() throws Exception {
        File file = new File(mContext.getCacheDir(), "gift.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        String url = "https://static.app.example/gift/1.png";
        // The file's bytes are stored in the disk cache under the key derived from the URL.
        AppUtils.getInstance().getImageProvider().insertToFileCache(mContext, url, file.getPath());
        // The key is built the same way Fresco builds it for an ImageRequest of that URL, so a
        // lookup by URL would find the entry.
        assertTrue(ImagePipelineFactory.getInstance().getMainFileCache()
                .hasKey(DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), mContext)));
    }

    @Test
    public void webPLoaderReloadsEveryIntervalUntilItsOwnerIsDestroyed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        SimpleDraweeView view = new SimpleDraweeView(controller.get());
        // The loader is tied to the activity and set to reload every 1000 ms.
        WebPLoader.of().imageView(view).uri(mServer.url("/anim.webp").toString()).interval(1000)
                .lifecycleOwner(controller.get()).build().load();
        DraweeController first = view.getController();
        assertNotNull(first);

        // Advancing the clock by one interval makes the loader set a new controller on the view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        DraweeController second = view.getController();
        assertNotSame(first, second);

        // Destroying the activity ends the reloads: the next 3000 ms, three intervals, leave the
        // view's controller unchanged.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(second, view.getController());
    }
}
