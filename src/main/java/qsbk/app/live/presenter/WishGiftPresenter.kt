/*
 * Runs the wish-gift feature of a live room. It reacts to incoming live messages, keeps the wish
 * entrance label in step with wish progress, plays wish animations and opens the wish dialog.
 * Messages arrive through filterMessage: type 160 updates both this label and the PK presenter's
 * label, and for the anchor logs each newly completed gift once. Type 161 hands an animation
 * message to the animation view. Clicking the label opens an anchor or viewer dialog, which hides
 * the label while open and shows it again on dismiss if the room still has wish info.
 */
package qsbk.app.live.presenter

import android.content.DialogInterface
import android.view.View

import qsbk.app.core.ext.extGone
import qsbk.app.core.ext.extInvisible
import qsbk.app.core.ext.extVisible
import qsbk.app.core.model.GiftData
import qsbk.app.core.utils.AppUtils
import qsbk.app.core.utils.ToastUtil
import qsbk.app.core.widget.dialog.BaseDialogFragment
import qsbk.app.live.R
import qsbk.app.live.model.LiveMessage
import qsbk.app.live.model.LiveRoom
import qsbk.app.live.model.LiveWishAnimMessage
import qsbk.app.live.model.LiveWishUpdateMessage
import qsbk.app.live.stat.LiveStat
import qsbk.app.live.ui.LiveBaseActivity
import qsbk.app.live.ui.wish.WishDialog
import qsbk.app.live.ui.wish.model.WishGiftConfig
import qsbk.app.live.ui.wish.model.WishGiftItem
import qsbk.app.live.ui.wish.widget.WishEntranceLabelView
import qsbk.app.live.ui.wish.widget.WishGiftAnimView

class WishGiftPresenter(val activity: LiveBaseActivity) : LivePresenter(activity), View.OnClickListener {
    var mWishEntranceLabelView: WishEntranceLabelView? = null
    var mWishGiftAnimView: WishGiftAnimView? = null
    /**
     * Gift ids already logged as completed, so each completion is reported once; an invalid update
     * message clears it.
     */
    private val mWishCompletedWishGift = mutableListOf<Long>()

    init {
        mWishEntranceLabelView = activity.findViewById(R.id.wish_anchor_view)
        mWishEntranceLabelView?.setOnClickListener(this)

        mWishGiftAnimView = findViewById(R.id.wish_gift_anim_view)
        if (mWishGiftAnimView != null) {
            with(mWishGiftAnimView!!) {
                setLiveMessageListener(activity)
                // The animation view is registered as a lifecycle observer, so it follows the
                // activity's lifecycle from construction on.
                activity.lifecycle.addObserver(this)
            }
        }
    }

    override fun filterMessage(_msg: LiveMessage?): Boolean {
        // A null message skips all wish handling and goes straight to the base filter.
        val liveMessage = _msg ?: return super.filterMessage(_msg)
        when (liveMessage.messageType) {
            // wish progress update
            160 -> {
                updateWishGiftView(mWishEntranceLabelView, liveMessage)
                updateWishGiftView(activity.mPkPresenter.mWishEntranceLabelView, liveMessage)

                // The cast assumes type 160 is always a wish update message; updateWishGiftView
                // relies on the same assumption.
                val message = liveMessage as LiveWishUpdateMessage
                if (!message.isValid) {
                    //WishGift 清空完成的
                    mWishCompletedWishGift.clear()
                } else if (isAnchor()) {
                    // Example: gifts A (completed) and B (not) arrive, so A is logged and stored;
                    // a later update with A still completed logs nothing for A.
                    message.wishGiftItems?.forEach {
                        if (it.isCompleted && !mWishCompletedWishGift.contains(it.giftId)) {
                            LiveStat.WishGift.statMobileWishFinishClick(it)
                            mWishCompletedWishGift.add(it.giftId)
                        }
                    }
                }
            }
            // wish gift animation
            161 -> if (liveMessage is LiveWishAnimMessage) mWishGiftAnimView?.show(liveMessage)
        }
        // Every message, handled here or not, still goes to the base filter, whose result is
        // returned.
        return super.filterMessage(_msg)
    }

    fun initWishEntranceLabelView(liveRoom: LiveRoom?) {
        if (liveRoom == null) return
        // Only a status of 0 stops setup; a missing room_status still lets the label initialise.
        if (liveRoom.room_status != null && liveRoom.room_status!!.status == 0) return
        initWishEntranceLabelView(mWishEntranceLabelView, liveRoom.wish_info)
    }

    fun initWishEntranceLabelView(view: WishEntranceLabelView?, config: WishGiftConfig?) {
        if (view == null) return

        if (config == null) {
            view.extGone()
            return
        }

        // The anchor always sees the label, either as progress or as a make-wish prompt; a viewer
        // sees it only when a wish exists.
        if (isAnchor()) {
            val wish = config.curWish
            view.extVisible()
            if (config.hasWish()) {
                view.anchorWishProgressMode(wish!!)
            } else {
                view.anchorMakeWishMode()
            }
        } else {
            if (config.hasWish()) {
                val wish = config.curWish
                view.extVisible()
                view.userWishProgressMode(wish!!)
            } else {
                view.extGone()
            }
        }
    }

    private fun updateWishGiftView(view: WishEntranceLabelView?, message: LiveMessage?) {
        view?.let {
            val wishUpdateMessage = message as LiveWishUpdateMessage
            if (wishUpdateMessage.isValid) {
                view.updateProgress(isAnchor(), wishUpdateMessage.wishGiftItems)
            } else {
                // An invalid update clears the current wish in the room config, so later dialogs
                // and re-initialisation see no wish.
                activity.mLiveRoom?.wish_info?.updateCurWish(null)
                view.reset(isAnchor())
            }
        }
    }

    fun doShowWishGiftDialog(_expire: Boolean) {
        // When expired, the anchor drops the stale wish and still opens the dialog; a viewer gets
        // a toast and no dialog.
        if (_expire) {
            if (isAnchor()) {
                //刷新gift config
                activity.mLiveRoom?.wish_info?.run {
                    if (hasWish()) {
                        activity.mLiveRoom?.wish_info?.updateCurWish(null)
                    }
                }
            } else {
                ToastUtil.Short(R.string.wish_gift_expired)
                return
            }
        }

        doShowWishGiftDialog(mWishEntranceLabelView)
    }

    fun doShowWishGiftDialog(view: WishEntranceLabelView?) {
        view ?: return

        // The anchor's dialog is built from wish_info, so nothing opens without it; viewers need
        // no config.
        if (isAnchor() && activity.mLiveRoom?.wish_info == null) {
            return
        }

        // A user who is not logged in is forwarded elsewhere, and the label keeps its current
        // visibility.
        if (mActivity.forwardIfNotLogin()) return

        view.extInvisible()
        val dialog = if (isAnchor()) {
            WishDialog.anchor(activity.anchor, activity.mLiveRoom?.wish_info)
                .setOnWishDialogListener(object : WishDialog.OnWishDialogListener {
                    override fun onWishGiftMakeClick(items: List<WishGiftItem>) {
                        // The chosen items update the config and label at once, without waiting
                        // for a server update message.
                        activity.mLiveRoom.wish_info?.updateCurWish(items)
                        view.updateProgress(true, items)

                    }

                    override fun onWishGiftAssistClick(giftData: GiftData) {

                    }
                })
        } else {
            WishDialog.userProgress(activity.anchor)
                .setOnWishDialogListener(object : WishDialog.OnWishDialogListener {
                    override fun onWishGiftAssistClick(giftData: GiftData) {
                        //赠送礼物
                        activity.mGiftSendPresenter.showLiveGiftBox(giftData.id)
                        LiveStat.WishGift.statMobileWishAssistClick()
                    }

                    override fun onWishGiftMakeClick(items: List<WishGiftItem>) {

                    }
                })
        }

        dialog.setOnDismissListener(
            object : BaseDialogFragment.DialogFragmentDismissListener {
                override fun onDismiss(di: DialogInterface?) {
                    // The label comes back only if the room still has wish info; otherwise it
                    // stays invisible.
                    if (activity.mLiveRoom?.wish_info != null) {
                        view.extVisible()
                    }
                }
            }).show(activity)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.wish_anchor_view -> {
                // Rapid repeat clicks are ignored, so one dialog and one stat event result.
                if (!AppUtils.isFastDoubleClick()) {
                    doShowWishGiftDialog(mWishEntranceLabelView)

                    val mode = mWishEntranceLabelView?.mode
                    // Modes 1 and 2 count as an icon click for anyone; other modes count as a set
                    // click, but only for the anchor.
                    if (mode == 1 || mode == 2) {
                        LiveStat.WishGift.statMobileWishIconClick()
                    } else if (isAnchor()) {
                        LiveStat.WishGift.statMobileWishSetClick()
                    }
                }
            }
        }
    }

    /**
     * Hides both views; nothing in this class shows the animation view again.
     */
    fun hide() {
        mWishEntranceLabelView?.extGone()
        mWishGiftAnimView?.extGone()
    }

    companion object {
        @JvmStatic
        fun of(activity: LiveBaseActivity): WishGiftPresenter? {
            return WishGiftPresenter(activity)
        }
    }
}
