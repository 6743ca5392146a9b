/*
 * Models the entries of the live-push bottom menus. Each entry pairs an icon resource and a title
 * with an optional numeric id, an optional LiveData<Boolean> state source and a click callback
 * that receives the clicked view and the entry itself. Two companion factories build the entry
 * lists from a LivePushActivity and wire every callback to a method on that activity. Where an
 * entry has state, it is bound to LiveData held by the activity or its presenters. That LiveData
 * reference is read once, when the list is built.
 */
package qsbk.app.live.model

import android.view.View
import androidx.lifecycle.LiveData
import qsbk.app.live.R
import qsbk.app.live.ui.LivePushActivity

/**
 * icon and title are vars, so an entry's look can change after it is built. id defaults to 0,
 * which many entries share, so id only tells apart the entries given a named constant. The default
 * clickAction does nothing.
 */
class PushBottomAction(var icon: Int,
                       var title: String,
                       val id: Int = 0,
                       val stateLiveData: LiveData<Boolean>? = null,
                       val clickAction: (view: View, action: PushBottomAction) -> Unit = { _, _ -> }) {
    // These ids mark the entries that need special handling by id; they are not in numeric order,
    // and 0 is left for unnamed entries.
    companion object {
        const val ID_LIVE_FONT_SIZE = 1
        const val ID_LIVE_HD = 3
        const val ID_LIVE_MUTE_SWITCH = 2
        const val ID_RED = 4//直播页红包

        /**
         * Builds eight entries in a fixed order. The mute entry's state is null whenever
         * mediaPushPresenter is null. The red-envelope entry gets an id but no state source, and
         * its LiveData slot is skipped by passing clickAction as a named argument.
         */
        @JvmStatic
        fun createMoreActions(activity: LivePushActivity,hasRed:Boolean): List<PushBottomAction> {
            val actionList = arrayListOf(
                    //切换镜头
                    PushBottomAction(icon = R.drawable.live_switch_camera, title = activity.getString(R.string.live_switch),
                            clickAction = { view, pushBottomAction ->
                                activity.doSwitchCamera()
                            }),
                    //麦克风开关
                    PushBottomAction(
                            R.drawable.live_mute_selector,
                            activity.getString(R.string.live_mphone_on),
                            ID_LIVE_MUTE_SWITCH,
                            activity.mediaPushPresenter?.audioOpenLiveData,
                            clickAction = { view, pushBottomAction ->
                                activity.doMute()
                            }
                    ),
                    //直播视频分辨率切换
                    PushBottomAction(
                            R.drawable.live_pixel,
                            activity.getString(R.string.live_hd),
                            ID_LIVE_HD,
                            activity.qualityLiveData,
                            clickAction = { view, pushBottomAction ->
                                activity.doSwitchPixelInLiving()
                            }

                    ),
                    //字体大小
                    PushBottomAction(
                            R.drawable.live_fontsize_selector,
                            activity.getString(R.string.live_fontsize),
                            ID_LIVE_FONT_SIZE,
                            activity.fontSizeLiveData,
                            clickAction = { view, pushBottomAction ->
                                activity.doFontSize()
                            }
                    ),
                    //设置管理员
                    PushBottomAction(icon = R.drawable.live_admin,
                            title = activity.getString(R.string.live_admin),
                            clickAction = { view, pushBottomAction ->
                                activity.showAdminList()
                            }),
                    //直播页发红包
                    PushBottomAction(
                            R.drawable.live_red_envelopes_icon,
                            activity.getString(R.string.live_red_envelopes_title),
                            ID_RED,
                            clickAction = { view, pushBottomAction ->
                                activity.showSendRedEnvelopesDialog()
                            }

                    ),
                    //分享按钮
                    PushBottomAction(R.drawable.live_action_share,
                            activity.getString(R.string.share),
                            clickAction = { view, pushBottomAction ->
                                activity.doShare()
                            }),
                    //新推流
                    PushBottomAction(
                            R.drawable.live_new_push,
                            activity.getString(R.string.live_new_push),
                            clickAction = { view, pushBottomAction ->
                                activity.toNewPush()
                            }
                    )
            )
            // The red-envelope entry is removed by its id rather than its position, so reordering
            // the list keeps this working. filter returns a new list; for example, hasRed false
            // yields seven entries.
            if (!hasRed) {
                return actionList.filter {
                    it.id != ID_RED
                }
            }
            return actionList
        }

        /**
         * Builds three tool entries, all with id 0, so callers can only tell them apart by
         * position or title. Their state comes from the render presenter (beauty, sticker) and the
         * widget presenter.
         */
        @JvmStatic
        fun createToolActions(activity: LivePushActivity): List<PushBottomAction> {
            return arrayListOf(
                PushBottomAction(R.drawable.live_beauty,
                        activity.getString(R.string.live_beauty),
                        stateLiveData = activity.mRenderPresenter.isBeauty,
                        clickAction = { _, _ ->
                            activity.doBeauty()
                        }),
                PushBottomAction(R.drawable.live_sticker,
                        activity.getString(R.string.sticker),
                        stateLiveData = activity.mRenderPresenter.isSticker,
                        clickAction = { _, _ ->
                            activity.doSticker()
                        }),
                PushBottomAction(R.drawable.live_widget,
                        activity.getString(R.string.live_menu_widget),
                        stateLiveData = activity.mLiveWidgetPresenter.widgetLiveData,
                        clickAction = { _, _ ->
                            activity.doShowWidget()
                        }
                )
            )
        }
    }
}
