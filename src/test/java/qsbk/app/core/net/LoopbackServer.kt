package qsbk.app.core.net

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockWebServer
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper
import qsbk.app.core.net.okhttp.OkHttpHelper

/** A MockWebServer on loopback that the app's backend setting points at for one test. */
class LoopbackServer : ExternalResource() {
    val server = MockWebServer()
    private var previous: String? = null

    override fun before() {
        server.start()
        previous = System.getProperty(OkHttpHelper.BACKEND_PROPERTY)
        System.setProperty(OkHttpHelper.BACKEND_PROPERTY, server.url("/").toString().removeSuffix("/"))
    }

    override fun after() {
        if (previous == null) System.clearProperty(OkHttpHelper.BACKEND_PROPERTY)
        else System.setProperty(OkHttpHelper.BACKEND_PROPERTY, previous!!)
        server.shutdown()
    }
}

/** Runs the main looper until the condition holds (callbacks are delivered there). */
fun idleUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
}

/** Runs a suspend block started on this thread and resumed on the main looper. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> await(block: suspend () -> T): T {
    var result: Result<T>? = null
    GlobalScope.launch(Dispatchers.Unconfined) { result = runCatching { block() } }
    idleUntil { result != null }
    return result!!.getOrThrow()
}
