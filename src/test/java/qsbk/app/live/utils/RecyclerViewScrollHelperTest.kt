/*
 * Checks that RecyclerViewScrollHelper, asked for an item far below the visible rows, leaves that
 * item as the first visible one with its top at the list's top edge. The list has 50 rows of 100
 * pixels in a 500-pixel-tall container, so five rows show at once, and the target is position 30.
 */
package qsbk.app.live.utils

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RecyclerViewScrollHelperTest {

    @Test
    fun aTargetBelowTheVisibleItemsEndsAtTheTopOfTheList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rv = RecyclerView(activity)
        val lm = LinearLayoutManager(activity)
        rv.layoutManager = lm
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = 50
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(activity).apply { layoutParams = ViewGroup.LayoutParams(100, 100) }) {}
        }
        activity.setContentView(rv, ViewGroup.LayoutParams(100, 500))
        // Idling first lets the initial layout run, so the helper starts from rows 0 to 4 on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        RecyclerViewScrollHelper(rv).scrollToPosition(30) // five items show, 30 is far below them
        // Three seconds of idle time covers any animated scroll the helper starts, so the
        // assertions see its final position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        assertEquals(30, lm.findFirstVisibleItemPosition())
        // A top of 0 means row 30 is aligned exactly at the top edge, not merely somewhere on
        // screen.
        assertEquals(0, lm.findViewByPosition(30)!!.top)
    }
}
