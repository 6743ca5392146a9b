/*
 * A two-row vertical ticker that shows adapter-supplied views and flips them upward on a timer.
 * Two stacked LinearLayout panels take turns: one is visible, the other waits just below it,
 * already filled with the next items. A main-looper Handler drives the cycle: a set-data message
 * fills the panels, and a scroll message slides both panels up by the view's height. When the
 * slide ends, the panels swap roles and the lower one is refilled. The scroll is then scheduled
 * again after the period. A LifecycleOwner can pause scrolling on stop, resume it on start, and
 * drop pending messages on destroy.
 */
package qsbk.app.core.widget.flipper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import qsbk.app.core.R
import qsbk.app.core.ext.CommonExt
import qsbk.app.core.utils.LogUtils

class VerticalFlipperView: LinearLayout, DefaultLifecycleObserver {
    /**
     * Length of one flip animation in milliseconds; can be overridden by the durationTime
     * attribute.
     */
    private var mDurationTime: Long = 1000
    /**
     * Delay in milliseconds between the end of one flip and the start of the next; can be
     * overridden by the periodTime attribute.
     */
    private var mPeriodTime: Long = 1000
    companion object{
        private const val TAG = "VerticalFlipperView"
        private const val MSG_SET_DATA = 1
        private const val MSG_SCROLL = 2
        private const val MSG_UPDATE_DATA = 3
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_vertical_flipper, this, true)
        mFlContentNow = findViewById<LinearLayout>(R.id.fl_content1)
        mFlContentDown = findViewById<LinearLayout>(R.id.fl_content2)
        orientation = VERTICAL
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.VerticalFlipperView)
            try {
                // Property initializers run before this body, so these attribute values are not
                // overwritten by the field defaults declared further down.
                mLimit = ta.getInt(R.styleable.VerticalFlipperView_limit, 1)
                mDurationTime = ta.getInt(R.styleable.VerticalFlipperView_durationTime, 1000).toLong()
                mPeriodTime = ta.getInt(R.styleable.VerticalFlipperView_periodTime, 1000).toLong()
            } finally {
                ta.recycle()
            }
        }
    }

    /**
     * Number of adapter items placed in each panel per page.
     */
    private var mLimit: Int = 1
    private lateinit var mFlContentNow: LinearLayout
    private lateinit var mFlContentDown: LinearLayout
    private var mVerticalFlipperAdapter: VerticalFlipperAdapter? = null
    /**
     * Next adapter position to load; it wraps to 0 when it reaches getCount().
     */
    private var mDataIndex = 0
    /**
     * True once the visible panel has been filled; after that, boundData only refills the lower
     * panel.
     */
    private var isBoundData = false
    /**
     * When set, the next pending scroll message is consumed without animating, which stops the
     * cycle.
     */
    private var isCancel = false
    // 滚出的首个子View，作为convertView交给适配器复用
    private var mScrappedView: View? = null
    /**
     * Created without an explicit Looper, so messages run on the thread that constructed the view.
     */
    private val mHandler: Handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                MSG_SET_DATA-> {
                    boundData()
                }
                MSG_SCROLL-> {
                    startFlipperAnimation()
                }
            }
        }
    }


    /**
     * Returns the children of the visible panel first and then those of the lower panel. The cast
     * is unchecked, so a wrong T fails only when an element is used.
     */
    fun <T : View?> getContentView(): List<T> {
        val list: MutableList<T> = ArrayList()
        run {
            var i = 0
            val n = mFlContentNow.childCount
            while (i < n) {
                val v = mFlContentNow.getChildAt(i)
                if (v != null) {
                    list.add(v as T)
                }
                i++
            }
        }
        var i = 0
        val n = mFlContentDown.childCount
        while (i < n) {
            val v = mFlContentDown.getChildAt(i)
            if (v != null) {
                list.add(v as T)
            }
            i++
        }
        return list
    }


    fun bindLifecycle(owner: LifecycleOwner?): VerticalFlipperView {
        owner?.lifecycle?.addObserver(this)
        return this
    }

    /**
     * Trace with 3 items and mLimit 1: the first call puts position 0 in the visible panel and 1
     * below, leaving mDataIndex at 2. After the next flip, position 2 goes below; after the one
     * after that, the index wraps and 0 goes below. An adapter with no items leaves both panels
     * untouched.
     */
    private fun boundData() {
        if (mVerticalFlipperAdapter != null && mVerticalFlipperAdapter!!.getCount() > 0) {
            if (!isBoundData) {
                isBoundData = true
                mFlContentNow.removeAllViews()
                for (i in 0 until mLimit) {

                    if (mDataIndex >= mVerticalFlipperAdapter!!.getCount()) {
                        mDataIndex = 0
                    }
                    val v = mVerticalFlipperAdapter!!.getView(
                            mScrappedView, mFlContentNow, mDataIndex)
                    mScrappedView = null
                    // A recycled view may still be attached elsewhere, and addView would throw if
                    // it had a parent.
                    if (v.parent != null) {
                        val parent = v.parent
                        if (parent is ViewGroup) parent.removeView(v)
                    }
                    mFlContentNow.addView(v, CommonExt.getParams_ll_m_w())
                    mDataIndex++
                }
            }
            mFlContentDown.removeAllViews()

            for (i in 0 until mLimit) {
                if (mDataIndex >= mVerticalFlipperAdapter!!.getCount()) {
                    mDataIndex = 0
                }
                val v = mVerticalFlipperAdapter!!.getView(
                        mScrappedView, mFlContentDown, mDataIndex)
                mScrappedView = null
                if (v.parent != null) {
                    val parent = v.parent
                    if (parent is ViewGroup) parent.removeView(v)
                }
                mFlContentDown.addView(v, CommonExt.getParams_ll_m_w())
                mDataIndex++
            }
        }
    }

    private fun startFlipperAnimation() {
        mHandler.removeMessages(MSG_SCROLL)
        if (isCancel) {
            LogUtils.e(TAG, "startFlipperAnimation err isCancel. isCancel=$isCancel")
            return
        }
        val animator = ObjectAnimator.ofFloat(mFlContentNow,
                View.Y, mFlContentNow.getY(), mFlContentNow.getY() - height)
        val animator2 = ObjectAnimator.ofFloat(mFlContentDown,
                View.Y, mFlContentDown.getY(), mFlContentDown.getY() - height)
        val animatorSet = AnimatorSet()
        animatorSet.duration = mDurationTime
        animatorSet.playTogether(animator, animator2)
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (mFlContentNow.childCount > 0) {
                    // The first child of the panel that just scrolled out becomes the convertView
                    // for the refill.
                    mScrappedView = mFlContentNow.getChildAt(0)
                }
                // The old visible panel is parked one height below the top, ready to become the
                // lower panel after the swap.
                mFlContentNow.setY(height.toFloat())
                mFlContentDown.setY(0f)
                // 交换当前面板与下方面板
                val oldNow = mFlContentNow
                mFlContentNow = mFlContentDown
                mFlContentDown = oldNow
                boundData()
                mHandler.removeMessages(MSG_SCROLL)
                mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mPeriodTime)
            }
        })
        animatorSet.start()
    }

    fun startScroll() {
        // Does nothing until an adapter with at least one item is set.
        if (mVerticalFlipperAdapter == null || mVerticalFlipperAdapter?.getCount()!! <= 0) {
            return
        }
        if (!isBoundData) {
            mHandler.removeMessages(MSG_SET_DATA)
            mHandler.sendEmptyMessage(MSG_SET_DATA)
        }
        isCancel = false
        // A single item is bound but never flipped.
        if (mVerticalFlipperAdapter!!.getCount() > 1) {
            mHandler.removeMessages(MSG_SCROLL)
            mHandler.sendEmptyMessageDelayed(MSG_SCROLL, mPeriodTime)
        }
    }

    fun stopScroll() {
        isCancel = true
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Restarts only if scrolling was stopped, for example by onStop.
        if (isCancel) {
            startScroll()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        stopScroll()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        mHandler.removeCallbacksAndMessages(null)
        mScrappedView = null
    }

    // 两个内容面板上下叠放，只显示其中一个的高度
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, if the stacked panels measure 80 px in total, the view reports 40 px, so
        // only one panel shows at a time.
        setMeasuredDimension(measuredWidth, measuredHeight / 2)
    }


    fun setAdapter(adapter: VerticalFlipperAdapter): VerticalFlipperView {
        mVerticalFlipperAdapter = adapter
        isBoundData = false
        mDataIndex = 0
        // Binding is posted instead of done directly, so it runs on the next pass of the handler's
        // looper.
        mHandler.sendEmptyMessage(MSG_SET_DATA)
        return this
    }

    abstract class VerticalFlipperAdapter(val verticalFlipperView: VerticalFlipperView) {
        abstract fun getCount(): Int
        abstract fun getView(convertView: View?, parent: ViewGroup, position: Int): View
    }
}
