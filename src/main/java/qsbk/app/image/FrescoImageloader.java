/*
 * Binds image URLs to Fresco SimpleDraweeView instances, and any other ImageView is left
 * untouched. displayAvatar rounds the view into a circle and sets the URL. displayImage also sets
 * a placeholder and asks for a downsized decode.
 */
package qsbk.app.image;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Shows pictures from the network in the app's image views (Fresco drawee views).
 */
public class FrescoImageloader {

    /** A round avatar. */
    public static void displayAvatar(ImageView view, String url) {
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView drawee = (SimpleDraweeView) view;
            drawee.getHierarchy().setRoundingParams(RoundingParams.asCircle());
            drawee.setImageURI(url);
        }
    }

    /** A picture decoded at most at that size, with the placeholder until it loads. */
    public static void displayImage(ImageView view, String url, Drawable placeholder, boolean isCircle, int width, int height) {
        // Returns without touching the view when it is not a drawee or the URL is null, so the
        // placeholder and rounding from an earlier bind stay.
        if (!(view instanceof SimpleDraweeView) || url == null) {
            return;
        }
        SimpleDraweeView drawee = (SimpleDraweeView) view;
        drawee.getHierarchy().setPlaceholderImage(placeholder);
        // Passing null clears a circle that an earlier call set on this reused view.
        drawee.getHierarchy().setRoundingParams(isCircle ? RoundingParams.asCircle() : null);
        // setOldController lets Fresco reuse the view's current controller, and ResizeOptions asks
        // the pipeline to decode close to width by height, not at the source's full size.
        drawee.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(drawee.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(width, height)).build())
                .build());
    }
}
