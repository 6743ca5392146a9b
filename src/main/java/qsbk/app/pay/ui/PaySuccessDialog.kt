/*
 * Shows a dialog after payment with an optional description and image, plus a confirm button that
 * closes it. newInstance stores both strings in the fragment arguments, and the lazy fields read
 * them back. initViews then either hides the subtitle and image or fills them in. The layout, size
 * and cancel behaviour come from the BaseDialogFragment overrides at the end.
 */
package qsbk.app.pay.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.bytedance.applog.tracker.Tracker
import com.facebook.drawee.view.SimpleDraweeView
import com.growingio.android.sdk.autoburry.VdsAgent
import qsbk.app.core.widget.AspectRatioFrameLayout
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.pay.R

class PaySuccessDialog : BaseDialogFragment() {

    companion object {

        /**
         * The "desc" and "content_image_url" keys must match the ones the lazy fields below read.
         */
        @JvmStatic
        fun newInstance(
            desc: String,
            contentImageUrl: String
        ): PaySuccessDialog {
            val bundle = Bundle()
            bundle.putString("desc", desc)
            bundle.putString("content_image_url", contentImageUrl)
            return PaySuccessDialog().apply { arguments = bundle }
        }
    }

    /**
     * This is resolved on first access and is null if there are no arguments or the key is absent.
     */
    private val desc by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("desc")
    }
    private val contentImageUrl by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getString("content_image_url")
    }

    override fun initViews(root: View) {
        // Content is shown only when both values are non-empty. The subtitle is made INVISIBLE, so
        // it keeps its space, while the image container is made GONE and takes no space.
        if (desc.isNullOrEmpty() || contentImageUrl.isNullOrEmpty()) {
            val subTitle = requireView().findViewById<TextView>(R.id.dialog_sub_title)
            subTitle.visibility = View.INVISIBLE
            VdsAgent.onSetViewVisibility(subTitle, View.INVISIBLE)
            val imageContainer = requireView().findViewById<AspectRatioFrameLayout>(R.id.image_container)
            imageContainer.visibility = View.GONE
            VdsAgent.onSetViewVisibility(imageContainer, View.GONE)
            requireView().findViewById<SimpleDraweeView>(R.id.content).visibility = View.GONE
        } else {
            val subTitle = requireView().findViewById<TextView>(R.id.dialog_sub_title)
            subTitle.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(subTitle, View.VISIBLE)
            val imageContainer = requireView().findViewById<AspectRatioFrameLayout>(R.id.image_container)
            imageContainer.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(imageContainer, View.VISIBLE)
            requireView().findViewById<SimpleDraweeView>(R.id.content).visibility = View.VISIBLE

            // The text and image URI are set only in this branch, so neither is null or empty
            // here.
            requireView().findViewById<TextView>(R.id.dialog_sub_title).text = desc
            requireView().findViewById<SimpleDraweeView>(R.id.content)
                .setImageURI(contentImageUrl)
        }
        // The click is reported to Tracker and VdsAgent before the dialog is dismissed.
        requireView().findViewById<TextView>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Tracker.onClick(view)
                VdsAgent.onClick(this, view)
                dismiss()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.dialog_pay_success

    /**
     * On a 1080-pixel-wide screen this gives 864.
     */
    override fun getWidthLayout(): Int = (ScreenUtils.getScreenWidth() * 0.8).toInt()

    override fun getHeightLayout(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun isCanOutCancelable(): Boolean = true
}
