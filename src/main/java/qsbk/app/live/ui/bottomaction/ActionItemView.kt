/*
 * Shows one PushBottomAction as an icon and title and redraws whenever its stateLiveData changes.
 * bind moves the observer from the old action to the new one, and window attach and detach add and
 * remove the same observer. updateState rewrites the title for ids 2 and 3 and sets the selected
 * state. A click refreshes ids 1 and 2 from the current state, then hands the view and action to
 * clickAction.
 */
package qsbk.app.live.ui.bottomaction

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import qsbk.app.core.ext.toStr
import qsbk.app.live.R
import qsbk.app.live.model.PushBottomAction

class ActionItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), Observer<Boolean> {

    var iconView: ImageView? = null
    var titleView: TextView? = null
    var action: PushBottomAction? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_action_item, this, true)
        iconView = findViewById(R.id.icon)
        titleView = findViewById(R.id.desc)
        setOnClickListener {
            action?.run {
                when (id) {
                    // Only ids 1 and 2 are redrawn before the click callback runs.
                    1, 2,
                    -> update()
                }
                clickAction.invoke(this@ActionItemView, this)
            }
        }
    }

    fun bind(action: PushBottomAction?) {
        // Removing the observer from the previous action stops its changes from redrawing this
        // recycled view.
        this.action?.stateLiveData?.removeObserver(this)
        this.action = action
        this.action?.stateLiveData?.observeForever(this)
        update()
    }

    override fun onAttachedToWindow() {
        action?.stateLiveData?.observeForever(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        action?.stateLiveData?.removeObserver(this)
        super.onDetachedFromWindow()
    }

    private fun update() {
        // A null action, a missing LiveData or a null value all draw as unselected.
        updateState(action?.stateLiveData?.value ?: false)
    }

    private fun updateState(select: Boolean) {
        action?.apply {
            when (id) {
                // For example, id 3 with select true shows live_hd, and id 2 with select true
                // shows live_mphone_off.
                3 -> {
                    title =
                        if (select) R.string.live_hd.toStr(context)
                        else R.string.live_sd.toStr(context)
                }
                2 -> {
                    title =
                        if (select) R.string.live_mphone_off.toStr(context)
                        else R.string.live_mphone_on.toStr(context)
                }
            }
            // The title is written onto the action object, so the model keeps the last text drawn.
            isSelected = select
            iconView?.setImageResource(icon)
            titleView?.text = title
        }
    }

    override fun onChanged(t: Boolean?) {
        // Null emissions are ignored, keeping the previous drawing.
        t?.let { updateState(it) }
    }

}
