/*
 * Points a possibly null GenericDraweeView at an image source by giving it a new Fresco controller
 * built from a string, a Uri, a resource id or a File. Resource ids and files are first turned
 * into Uris by UriUtil. A null receiver does nothing in every overload. The longer Uri overload
 * also replaces the view's hierarchy with one that carries rounding, a border and an optional
 * placeholder before it sets the controller.
 */
@file:JvmName("FrescoExt")

package qsbk.app.core.ext

import android.net.Uri
import com.facebook.common.util.UriUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.GenericDraweeView
import java.io.File

fun GenericDraweeView?.load(uriString: String) {
    if (this != null) {
        this.controller = Fresco.newDraweeControllerBuilder()
            .setUri(uriString)
            .build()
    }
}
fun GenericDraweeView?.load(uri: Uri) {
    if (this != null) {
        this.controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .build()
    }
}
fun GenericDraweeView?.load(resourceId: Int) {
    if (this != null) {
        this.controller = Fresco.newDraweeControllerBuilder()
            .setUri(UriUtil.getUriForResourceId(resourceId))
            .build()
    }
}
fun GenericDraweeView?.load(file: File) {
    if (this != null) {
        this.controller = Fresco.newDraweeControllerBuilder()
            .setUri(UriUtil.getUriForFile(file))
            .build()
    }
}

/**
 * A call with only a Uri resolves to the simpler overload, which needs no default values, so it
 * leaves the hierarchy as it is. Passing any extra argument selects this overload, which always
 * resets the hierarchy.
 */
fun GenericDraweeView?.load(uri: Uri, placeholderResourceId: Int = 0, roundAsCircle: Boolean = false, borderColor: Int = 0, width: Float = CommonExt.getDp(1f)) {
    if (this != null) {
        val roundingParams = RoundingParams().apply {
            setBorder(borderColor, width)
            setRoundAsCircle(roundAsCircle)
        }
        val hierarchy = GenericDraweeHierarchyBuilder.newInstance(this.context.resources)
            .setRoundingParams(roundingParams)
            .apply {
                // 0 means no placeholder, and the builder's default is kept.
                if (placeholderResourceId != 0) {
                    this.setPlaceholderImage(placeholderResourceId)
                }
            }
            .build()
        // This replaces the whole hierarchy, so settings made on the earlier hierarchy do not
        // carry over.
        this.hierarchy = hierarchy
        this.controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .build()
    }
}
