/*
 * Rebuilds the body of AdolescentModeRemindActivity whenever it receives a non-null teen mode
 * state. Each call clears the container and inflates a layout chosen by the activity's
 * mActionType. It then fills that layout's text from AdolescentModeManager's config values, wires
 * the bottom button and rounds the button's corners by 20 dp.
 */
package qsbk.app.adolescent

import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import qsbk.app.R
import qsbk.app.utils.UIHelper

internal class AdolescentModeRemindContentObserver(private val activity: AdolescentModeRemindActivity) :
    Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        // Null values are ignored and leave the current content in place.
        t?.let { isAdolescentActive ->
            activity.findViewById<FrameLayout>(R.id.fl_adolescent_mode_container).removeAllViews()
            activity.layoutInflater.inflate(
                when (activity.mActionType) {
                    4 -> R.layout.layout_adolescent_mode_forbidden
                    3 -> R.layout.layout_adolescent_mode_warnning
                    2 -> R.layout.layout_adolescent_mode_timeout
                    1 -> R.layout.layout_adolescent_mode_opened
                    else -> R.layout.layout_adolescent_mode_warnning
                },
                activity.findViewById<FrameLayout>(R.id.fl_adolescent_mode_container)
            )
            when (activity.mActionType) {
                // Type 4: the button only closes this screen.
                4 -> {
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle)
                        .setOnClickListener { activity.finish() }

                }
                3 -> {
                    // Types 3 and 2 hide the back control, and their button opens a new reminder
                    // screen for password input.
                    activity.setBaseBackVisibility(false)
                    // Fills the night hours into the description, for example 22 and 6 from the
                    // defaults when no config exists.
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_warning_desc).text =
                        String.format(
                            activity.getString(R.string.adolescent_mode_warning_desc),
                            AdolescentModeManager.getAdolescentNightBegin(),
                            AdolescentModeManager.getAdolescentNightEnd()
                        )
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle).text = "输入密码"
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        AdolescentModeRemindActivity.launch(activity, ACTION_ADOLESCENT_MODE_INPUT_PWD)
                    }
                }
                2 -> {
                    activity.setBaseBackVisibility(false)
                    // Fills in the daily limit in minutes, for example 60 without a config.
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_desc).text =
                        String.format(
                            activity.getString(R.string.adolescent_mode_timeout_desc),
                            AdolescentModeManager.getAdolescentTimeDuration()
                        )
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle).text = "输入密码"
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        AdolescentModeRemindActivity.launch(activity, ACTION_ADOLESCENT_MODE_INPUT_PWD)
                    }
                }
                1 -> {
                    // Type 1: the night hours and the minute limit go into one line. The title,
                    // the button label and the button's target follow the state passed in, so a
                    // toggle updates them when the next value arrives.
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_desc_3).text =
                        String.format(
                            activity.getString(
                                R.string.adolescent_mode_opened_time,
                                AdolescentModeManager.getAdolescentNightBegin(),
                                AdolescentModeManager.getAdolescentNightEnd(),
                                AdolescentModeManager.getAdolescentTimeDuration()
                            )
                        )
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_title).text =
                        if (isAdolescentActive) "青少年模式已开启" else "青少年模式未开启"
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle).text =
                        if (isAdolescentActive) "关闭青少年模式" else "开启青少年模式"
                    // Captures the state from this emission; a later change runs onChanged again,
                    // which sets a new listener.
                    activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle).setOnClickListener {
                        if (isAdolescentActive) {
                            AdolescentModeRemindActivity.launch(activity, ACTION_ADOLESCENT_MODE_CLOSE)
                        } else {
                            AdolescentModeRemindActivity.launch(activity, ACTION_ADOLESCENT_MODE_OPEN)
                        }
                    }
                }
            }
            // Applied for every type, including the fallback.
            UIHelper.setCornerAfterLollipop(
                activity.findViewById<TextView>(R.id.tv_adolescent_mode_toggle),
                UIHelper.dip2px(20f)
            )
        }
    }

}
