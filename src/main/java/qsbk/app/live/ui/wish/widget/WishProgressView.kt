/*
 * Shows one wish gift's progress as a row: the layout is inflated into this view, and bind fills
 * the gift icon, a progress text and a progress bar from a WishGiftItem. bind returns the same
 * view so callers can chain it, and calling it again rebinds the row.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.StringUtils
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.ext.toColorSpan
import qsbk.app.core.ext.toStr
import qsbk.app.core.utils.ConfigInfoUtil
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftItem

/**
 * 展示进度礼物的item
 */
class WishProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.view_wish_progress_item_layout, this, true)
    }

    /**
     * Created on first use, which is after init has inflated the child views it looks up.
     */
    private val vh by lazy {
        ViewHelper.of(this)
    }

    fun bind(data: WishGiftItem): WishProgressView {
        // The icon is looked up by gift id in the config data, and an empty uri is passed when no
        // match is found.
        val giftIcon = ConfigInfoUtil.instance().getGiftDataById(data.giftId)?.ig ?: ""
        vh.setImageUri(R.id.iv_wish_progress_gift, giftIcon, R.drawable.live_avatar_default)

        val tvDesc = vh.getView(R.id.tv_wish_progress_desc) as TextView
        val text = StringUtils.format(R.string.wish_progress_text.toStr(), data.progressCount, data.goalCount)
        // The text that matches the progress count is colored yellow.
        tvDesc.text = text.toColorSpan(data.progressCount.toString(), "#FDDB2E".toColorInt())

        val progressBar = vh.getView(R.id.pb_wish_progress) as ProgressBar
        // Setting max before progress matters because ProgressBar clamps progress to the current
        // max. For example, if a previous bind left max at 5, setting progress 7 first would clamp
        // it to 5, and the bar would stay at 5 even after max becomes 10.
        progressBar.max = data.goalCount.toInt()
        progressBar.progress = data.progressCount.toInt()

        return this
    }
}
