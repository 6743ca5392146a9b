/*
 * Robolectric tests for the ViewHelper family. ViewHelper.of picks a helper form from its owner:
 * an activity, a window, a fragment, or a plain view that is also a ViewLifecycleOwner. The tests
 * set text, visibility and click listeners through that helper. They also check that found views
 * stay cached until the owner's lifecycle ends, and that the throttled click listener and the
 * clickThrottle extension each pass one click per time window.
 */
package qsbk.app.core.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import qsbk.app.core.R
import qsbk.app.core.ext.clickThrottle
import qsbk.app.core.widget.viewhelper.ActivityViewHelper
import qsbk.app.core.widget.viewhelper.CommonViewHelper
import qsbk.app.core.widget.viewhelper.FragmentViewHelper
import qsbk.app.core.widget.viewhelper.ViewHelper
import qsbk.app.core.widget.viewhelper.WindowViewHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewHelperTest {

    /** A label that owns a lifecycle while it is attached, as the app's entrance labels do. */
    class LabelView(context: Context) : FrameLayout(context), ViewLifecycleOwner {
        /**
         * The delegate holds the label's lifecycle state; the view only forwards its own
         * visibility changes to it.
         */
        private val delegate = ViewLifecycleOwnerDelegate(this)
        override fun getLifecycle(): Lifecycle = delegate.lifecycle
        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)
            // onVisibilityChanged also fires when an ancestor's visibility changes, so only
            // changes to this view itself move the lifecycle.
            if (changedView === this) delegate.onVisibilityChanged(visibility)
        }
    }

    class PageFragment : Fragment() {
        override fun onCreateView(i: android.view.LayoutInflater, c: android.view.ViewGroup?, s: android.os.Bundle?) = content(i.context)
    }

    companion object {
        /**
         * Every test uses this layout: two TextViews with the ids title and positive. PageFragment
         * returns it as its view.
         */
        fun content(context: Context) = LinearLayout(context).apply {
            addView(TextView(context).apply { id = R.id.title })
            addView(TextView(context).apply { id = R.id.positive })
        }
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due, so throttle
     * windows and posted work can expire.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun eachFormFindsAndSetsViewsAndDropsItsCacheWhenItsOwnerEnds() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        activity.setContentView(content(activity))

        val helper = ViewHelper.of(activity)
        assertTrue(helper is ActivityViewHelper)
        // Each setter returns the helper, so calls chain; the results are then checked on the
        // activity's real views.
        helper.setText(R.id.title, "标题").setGone(R.id.positive)
        val title = activity.findViewById<TextView>(R.id.title)
        assertEquals("标题", title.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.positive).visibility)
        assertTrue(ViewHelper.of(activity.window) is WindowViewHelper)
        // The window helper finds the same TextView instance that the activity holds, not a copy.
        assertSame(title, ViewHelper.of(activity.window).getView<TextView>(R.id.title))

        val fragment = PageFragment()
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        val fragmentHelper = ViewHelper.of(fragment)
        assertTrue(fragmentHelper is FragmentViewHelper)
        fragmentHelper.setVisible(R.id.positive).setText(R.id.title, "页")
        assertEquals("页", fragment.requireView().findViewById<TextView>(R.id.title).text.toString())
        // The fragment's view made again (detached, attached) is the one set.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        fragmentHelper.setText(R.id.title, "新")
        assertEquals("新", fragment.requireView().findViewById<TextView>(R.id.title).text.toString())

        // Cached until the activity is destroyed, then looked up again.
        (title.parent as LinearLayout).removeView(title)
        // With title removed from the layout, a fresh lookup would fail, so getting the same
        // instance shows it came from the cache.
        assertSame(title, helper.getViewOrNull<TextView>(R.id.title))
        controller.pause().stop().destroy()
        // Destroying the activity drops the cache, and the new lookup finds nothing because title
        // is no longer in the layout.
        assertNull(helper.getViewOrNull<TextView>(R.id.title))
    }

    @Test
    fun throttledClicksRunOncePerWindow() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.setContentView(content(activity))
        idle(1000) // the clock starts near 0, inside the first throttle window
        var helperClicks = 0
        // Passing true turns on throttling for this listener, as the counts below show.
        ViewHelper.of(activity).setOnClickListener(R.id.title, true) { helperClicks++ }
        var extClicks = 0
        activity.findViewById<View>(R.id.positive).clickThrottle(500L) { extClicks++ }

        // Three quick clicks on each view give one call each, because all of them fall inside the
        // first window.
        repeat(3) {
            activity.findViewById<View>(R.id.title).performClick()
            activity.findViewById<View>(R.id.positive).performClick()
        }
        assertEquals(1, helperClicks)
        assertEquals(1, extClicks)
        // After 600 ms the extension's 500 ms window has passed but the helper's window has not.
        // After another 400 ms (1000 ms in all) the helper's window has also passed, so that
        // window is longer than 600 ms and at most 1000 ms.
        idle(600)
        activity.findViewById<View>(R.id.title).performClick()
        activity.findViewById<View>(R.id.positive).performClick()
        assertEquals(1, helperClicks)
        assertEquals(2, extClicks)
        idle(400)
        activity.findViewById<View>(R.id.title).performClick()
        assertEquals(2, helperClicks)
    }

    @Test
    fun aViewLifecycleFollowsAttachVisibilityAndDetach() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val label = LabelView(activity).apply { addView(TextView(activity).apply { id = R.id.title }) }
        val helper = ViewHelper.of(label)
        assertTrue(helper is CommonViewHelper)
        // Before the label is attached its lifecycle has not started.
        assertEquals(Lifecycle.State.INITIALIZED, label.lifecycle.currentState)

        // Attached and visible: started.
        activity.setContentView(label)
        // Idling lets the attach and visibility callbacks run before the state is read.
        idle(10)
        assertEquals(Lifecycle.State.STARTED, label.lifecycle.currentState)
        label.visibility = View.INVISIBLE
        assertEquals(Lifecycle.State.CREATED, label.lifecycle.currentState)
        label.visibility = View.VISIBLE
        assertEquals(Lifecycle.State.STARTED, label.lifecycle.currentState)
        // GONE drops the state to CREATED just as INVISIBLE does.
        label.visibility = View.GONE
        assertEquals(Lifecycle.State.CREATED, label.lifecycle.currentState)

        val text = helper.getView<TextView>(R.id.title)
        // The child is taken out first, so the lookup after the lifecycle ends cannot find it
        // again and can only return null.
        label.removeView(text)
        (label.parent as android.view.ViewGroup).removeView(label)
        // Detaching the label from its parent moves its lifecycle to DESTROYED, and that clears
        // the helper's cache.
        assertEquals(Lifecycle.State.DESTROYED, label.lifecycle.currentState)
        assertNull(helper.getViewOrNull<TextView>(R.id.title))
    }
}
