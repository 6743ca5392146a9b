/*
 * Wish entry label in a live room that switches among hidden, an anchor make-wish entry, and a
 * vertically flipping list of wish-gift progress items. The public mode methods make the view
 * visible and route to showMode, which toggles the two child areas and records mode.
 * updateProgress builds the flipper adapter on first use and afterwards only feeds it new data.
 * Mode 0 drops the adapter, so the next progress update builds a new one and starts scrolling
 * again. The view is also a lifecycle owner fed by its own visibility changes through a lazily
 * created delegate.
 */
package qsbk.app.live.ui.wish.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import qsbk.app.core.ext.extGetActivity
import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extVisible
import qsbk.app.core.ext.showToastDebug
import qsbk.app.core.ui.ViewLifecycleOwner
import qsbk.app.core.ui.ViewLifecycleOwnerDelegate
import qsbk.app.core.widget.flipper.VerticalFlipperView
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.live.R
import qsbk.app.live.ui.wish.model.WishGiftItem

class WishEntranceLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewLifecycleOwner {
    override fun getLifecycle(): Lifecycle = viewLifecycleOwnerDelegate.lifecycle

    private var mViewLifecycleOwnerDelegate: ViewLifecycleOwnerDelegate? = null
    /**
     * Created on first access through this getter, so getLifecycle and onVisibilityChanged share
     * one delegate, whichever of them runs first.
     */
    private val viewLifecycleOwnerDelegate: ViewLifecycleOwnerDelegate
        get() {
            if (mViewLifecycleOwnerDelegate == null) {
                mViewLifecycleOwnerDelegate = ViewLifecycleOwnerDelegate(this)
            }
            return mViewLifecycleOwnerDelegate!!
        }


    /**
     * Only the new visibility value goes to the delegate; changedView is ignored, so a change
     * reported for an ancestor is forwarded the same way.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        viewLifecycleOwnerDelegate.onVisibilityChanged(visibility)
    }


    private val vh by lazy { ViewHelper.of(this) }
    /**
     * Last mode applied, readable from outside but changed only by showMode; it starts at 0, so
     * showing mode 0 first is never skipped.
     */
    var mode = 0
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.view_wish_label_layout, this, true)
    }


    /**
     * Going straight from a progress mode to this mode keeps the existing adapter, and a later
     * progress update reuses it.
     */
    fun anchorMakeWishMode(): WishEntranceLabelView {
        extVisible()
        showMode(3)
        return this
    }

    /**
     * An empty list falls back to the make-wish entry through reset.
     */
    fun anchorWishProgressMode(items: List<WishGiftItem>): WishEntranceLabelView {
        extVisible()
        updateProgress(true, items)
        return this
    }


    /**
     * An empty list hides the label entirely through reset.
     */
    fun userWishProgressMode(items: List<WishGiftItem>): WishEntranceLabelView {
        extVisible()
        updateProgress(false, items)
        return this
    }

    // 0: hidden, 1: user progress, 2: anchor progress, 3: anchor make-wish entry
    private fun showMode(mode: Int) {
        // Repeating a shown mode does nothing, so the flipper isn't rebound and the adapter is
        // kept. Mode 0 is always applied so the view is hidden again.
        if (this.mode == mode && mode != 0) {
            return
        }
        val container = vh.getView(R.id.cl_wish_progress_container) as VerticalFlipperView
        when (mode) {
            0 -> {
                vh.setGone(R.id.ll_wish_make_anchor_container)
                container.stopScroll()
                container.extGone()
                mAdapter = null
                extGone()
            }
            3 -> {
                extVisible()
                vh.setVisible(R.id.ll_wish_make_anchor_container)
                container.extGone()
            }
            else -> {
                extVisible()
                vh.setGone(R.id.ll_wish_make_anchor_container)
                container.extVisible()
                // The flipper is bound only when an activity can be found from the context.
                // Because repeated modes return early, binding happens only when entering mode 1
                // or 2 from another mode.
                val eventActivity = extGetActivity()
                if (eventActivity != null) {
                    container.bindLifecycle(eventActivity)
                }
            }
        }
        this.mode = mode
    }


    /**
     * Always goes through mode 0 first, so scrolling stops and the adapter is dropped even for the
     * anchor, who is then moved to mode 3. This also gets past the same-mode guard when the anchor
     * is already in mode 3.
     */
    fun reset(isAnchor: Boolean) {
        showMode(0)
        if (isAnchor) {
            showMode(3)
        }
        showToastDebug("心愿礼物置空(过期)")
    }

    /**
     * The mode follows isAnchor; for example, a viewer with three items goes to mode 1, while an
     * anchor with none goes back to the make-wish entry.
     */
    fun updateProgress(isAnchor: Boolean, items: List<WishGiftItem>?) {
        if (items.isNullOrEmpty()) {
            reset(isAnchor)
            return
        }
        if (isAnchor) {
            showMode(2)
        } else {
            showMode(1)
        }
        // With no adapter (first call, or after mode 0) a new one is built from the items and
        // scrolling starts; otherwise only its data is replaced.
        mAdapter.also {
            if (it == null) {
                val container = vh.getView(R.id.cl_wish_progress_container) as VerticalFlipperView
                val adapter =
                    MyVerticalFlipperAdapter(
                        container,
                        context,
                        items
                    )
                container.setAdapter(adapter).startScroll()
                mAdapter = adapter

            } else if (it != null) {
                it.updateData(items)
            }
        }
    }

    /**
     * Non-null only from the first progress update until the next mode 0; showMode and
     * updateProgress both read and write it.
     */
    private var mAdapter : MyVerticalFlipperAdapter? = null

    /**
     * Provides WishProgressView rows to the flipper. It reuses a recycled view when it has that
     * type and tags each row with its item so updateData can find it.
     */
    private class MyVerticalFlipperAdapter(
        val view: VerticalFlipperView,
        val context: Context,
        var items: List<WishGiftItem>
    ) :
        VerticalFlipperView.VerticalFlipperAdapter(view) {


        override fun getCount() = items.size

        override fun getView(convertView: View?, parent: ViewGroup, position: Int): View {
            var view = convertView as? WishProgressView
            if (view == null) {
                view = WishProgressView(context)
            }
            val wishGiftItem = items[position]
            view.tag = wishGiftItem
            view.bind(wishGiftItem)
            return view
        }

        /**
         * Replaces the list used by later getView calls and rebinds views already on screen,
         * matching them by giftId; for example, a shown view tagged with gift 7 is rebound to the
         * new item with giftId 7. A view whose gift is absent from the new list keeps its old
         * data. Tags are not updated, but they still match because giftId is unchanged.
         */
        fun updateData(items: List<WishGiftItem>) {
            this.items = items
            view.getContentView<View>().forEach {
                val flippedItem = it.tag as? WishGiftItem
                flippedItem?.let { item ->
                    items.forEach {  wishGiftItem ->
                        if (item.giftId == wishGiftItem.giftId) {
                            (it as WishProgressView?)?.bind(wishGiftItem)
                        }
                    }
                }
            }
        }
    }

}
