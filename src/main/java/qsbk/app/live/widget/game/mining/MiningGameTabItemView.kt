/*
 * A tab cell for a mining area: a vertical LinearLayout, centered at the top, with a background
 * drawable, that inflates a title and a progress bar. bind sets only the progress from the mine's
 * process_bar value, and the title text is set by the caller.
 */
package qsbk.app.live.widget.game.mining

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import qsbk.app.live.R

class MiningGameTabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    LinearLayout(context, attrs) {
    var titleView: TextView? = null
    var progressView: ProgressBar? = null

    init {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mining_game_tab, this, true)
        setBackgroundResource(R.drawable.bg_mining_tab)
        // Both views are looked up once after inflation. They stay null if the layout lacks these
        // ids, which the safe calls allow for.
        titleView = findViewById(R.id.title)
        progressView = findViewById(R.id.progress_bar)
    }

    fun bind(info: MiningConfig.MineInfo) {
        progressView?.progress = info.process_bar
    }
}
