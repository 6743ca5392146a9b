/*
 * Checks URLSniffer's probe of a page address. A 200 response loads the URL into the QsbkWebView,
 * makes it visible and runs the callback. A 404 destroys the view without loading anything or
 * changing its visibility.
 */
package qsbk.app.core.net

import android.view.View
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import qsbk.app.core.web.ui.QsbkWebView

@RunWith(RobolectricTestRunner::class)
class URLSnifferTest {
    @get:Rule
    val loopback = LoopbackServer()

    @Test
    fun pageShowsAfterAGoodProbeAndTheViewIsDestroyedAfterABadOne() {
        loopback.server.enqueue(MockResponse().setBody("<html></html>"))
        loopback.server.enqueue(MockResponse().setResponseCode(404))
        // Both views start as GONE, so that making the good view visible can be seen as the
        // sniffer's doing.
        val good = QsbkWebView(RuntimeEnvironment.getApplication()).apply { visibility = View.GONE }
        val bad = QsbkWebView(RuntimeEnvironment.getApplication()).apply { visibility = View.GONE }
        var shown = false

        URLSniffer.sniffer(good, "https://h5.funsite.example/act?id=1") { shown = true }
        idleUntil { shown }
        URLSniffer.sniffer(bad, "https://h5.funsite.example/gone")
        // After the bad probe, the only observable effect is the view's destroy call, so the test
        // waits for that.
        idleUntil { shadowOf(bad).wasDestroyCalled() }

        assertEquals("https://h5.funsite.example/act?id=1", shadowOf(good).lastLoadedUrl)
        assertEquals(View.VISIBLE, good.visibility)
        assertEquals(View.GONE, bad.visibility)
        assertEquals(null, shadowOf(bad).lastLoadedUrl)
        // The first recorded request is the probe for the good page, sent to the loopback server
        // with its path and query.
        assertEquals("/act?id=1", loopback.server.takeRequest().path)
    }
}
