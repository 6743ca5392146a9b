/*
 * Wraps the Fresco image pipeline for the app. It loads animated, static and blurred images into
 * drawee views, fetches decoded bitmaps from the caches, prefetches into the memory bitmap cache,
 * and seeds the disk cache from a local file. Bitmaps returned to callers are copies made while
 * the pipeline's reference is still held. Static requests share one decode configuration that
 * forces a single-frame decode; it is built lazily and reused per instance. insertToFileCache and
 * a synchronous cache miss both end in prefetchToBitmapCache, so later lookups can succeed.
 */
package qsbk.app.core.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageProvider {

    /**
     * 解码配置.以static解码原图
     */
    private ImageDecodeOptions imageDecodeOptions;

    /**
     * Animated GIFs go through the same path as WebP, since the controller both builds and plays
     * any animation.
     */
    public void loadGifImage(ImageView imageView, String url) {
        loadWebpImage(imageView, url);
    }

    public void loadWebpImage(ImageView imageView, String url) {
        // Anything other than a SimpleDraweeView, or a null URL, is ignored and the view keeps its
        // current image.
        if (url != null && imageView instanceof SimpleDraweeView) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setAutoPlayAnimations(true)
                    .build();
            ((SimpleDraweeView)imageView).setController(controller);
        }
    }

    /**
     * call receives an ARGB_8888 copy, or null when the decoded bitmap was missing, recycled or
     * could not be copied; fail is used only when the pipeline reports a failure.
     */
    public interface BitmapCallback {
        void call(Bitmap bitmap);

        void fail();
    }

    /**
     * Only the in-memory caches are cleared, so the disk cache and any insertToFileCache entries
     * remain.
     */
    public void clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    /**
     * 获取缓存bitmap
     */
    public void getCacheBitmap(Context context, String url, BitmapCallback callback) {
        // Uses the static request, so an animated image yields a single still frame.
        getCacheBitmap(context, buildStaticImageRequest(url), callback);
    }

    /**
     * 获取缓存bitmap
     */
    public void getCacheBitmap(Context context, ImageRequest imageRequest, final BitmapCallback callback) {

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        // BaseBitmapDataSubscriber provides the bitmap only for the duration of onNewResultImpl,
        // so it is copied before the callback runs. With CallerThreadExecutor, the callbacks run
        // on whichever thread delivers the result, not necessarily the UI thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (callback != null) {
                    Bitmap ret = null;
                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            ret = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    callback.call(ret);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (callback != null) {
                    callback.fail();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * 获取缓存bitmap
     */
    public Bitmap getCacheBitmap(Context context, String url) {
        Bitmap ret = null;
        try {
            ImageRequest imageRequest = buildStaticImageRequest(url);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Only the memory bitmap cache is consulted, so this returns without touching disk or
            // network.
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchImageFromBitmapCache(imageRequest, context);
            try {
                CloseableReference<CloseableImage> imageCloseableReference = dataSource.getResult();
                if (imageCloseableReference != null) {
                    try {
                        CloseableImage closeableImage = imageCloseableReference.get();
                        if (closeableImage instanceof CloseableBitmap) {
                            CloseableBitmap closeableBitmap = (CloseableBitmap) closeableImage;
                            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
                            ret = bitmap;
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // The copy is made before the finally block closes the reference,
                                // after which the pipeline may reuse the original.
                                ret = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                            }
                        }
                    } finally {
                        CloseableReference.closeSafely(imageCloseableReference);
                    }
                } else {
                    // On a miss this returns null but starts a prefetch, so a repeat call for the
                    // same URL can hit later.
                    prefetchToBitmapCache(context, imageRequest);
                }
            } finally {
                // Closed on every path to release pipeline resources; any exception in between is
                // printed and the method returns ret as it stands.
                dataSource.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 预获取图片-解析后存储在BitmapCache,用于bitmap立即访问
     */
    public void prefetchToBitmapCache(Context context, String url){
        // Empty or null URLs are skipped without error.
        if (!TextUtils.isEmpty(url)) {
            ImageRequest imageRequest = ImageRequest.fromUri(url);
            prefetchToBitmapCache(context, imageRequest);
        }
    }

    /**
     * 预获取图片-解析后存储在BitmapCache,用于bitmap立即访问
     */
    public void prefetchToBitmapCache(Context context, ImageRequest imageRequest){
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.prefetchToBitmapCache(imageRequest, context);
    }


    /**
	 * 加载模糊图
	 */
	public void loadBlurImage(SimpleDraweeView simpleDraweeView, String url, int passes, int blurRadius) {
		try {

			 // passes is the number of box-blur iterations and blurRadius is the radius of each.
			 // Uri.parse throws on a null url, which ends in the catch below.
			 ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
		                .setPostprocessor(new IterativeBoxBlurPostProcessor(passes,blurRadius))
		                .build();
		        // Passing the old controller lets Fresco reuse it for the new request.
		        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
		                .setOldController(simpleDraweeView.getController())
		                .setImageRequest(request);
		                
		        simpleDraweeView.setController(builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * 加载静态原图
     */
    public ImageRequest buildStaticImageRequest(String url) {
        // Created once per ImageProvider and shared by every static request it builds.
        if (imageDecodeOptions == null) {
            imageDecodeOptions = new ImageDecodeOptionsBuilder().setForceStaticImage(true).build();
        }
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(imageDecodeOptions)
                .build();
        return imageRequest;
    }

    public void loadStaticImage(SimpleDraweeView imageView, String url) {
        if (url != null) {
            imageView.setImageRequest(buildStaticImageRequest(url));
        } else {
            // A null URL clears the view instead of reaching Uri.parse in buildStaticImageRequest.
            imageView.setImageURI((String) null);
        }
    }

    public void insertToFileCache(final Context context, final String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return;
        }
        final ImageRequest imageRequest = ImageRequest.fromUri(url);
        if (imageRequest == null) {
            return;
        }
        // The entry is keyed the way the pipeline keys an encoded image for this URL, so a later
        // fetch of the URL can read this file instead of downloading it.
        final CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context);

        FileCache cache = ImagePipelineFactory.getInstance().getMainFileCache();
        try {
            cache.insert(key, new WriterCallback() {
                @Override
                public void write(OutputStream outputStream) throws IOException {
                    FileInputStream inputStream = new FileInputStream(file);
                    try {
                        // Copies the file in 2048-byte chunks until read returns -1 at end of
                        // file.
                        byte[] buffer = new byte[2048];
                        int length;
                        while ((length = inputStream.read(buffer)) > -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.flush();
                        // After the bytes are written, the image is also decoded into the memory
                        // bitmap cache.
                        prefetchToBitmapCache(context, imageRequest);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any failure is rethrown as IOException so the cache insert fails; the
                        // outer catch only logs it.
                        throw new IOException(ex);
                    } finally {
                        // Both streams are closed whether or not the copy succeeds.
                        outputStream.close();
                        inputStream.close();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
