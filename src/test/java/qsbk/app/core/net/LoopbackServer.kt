package qsbk.app.core.net

import com.android.volley.Request
import com.android.volley.RequestQueue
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
    val deadline = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
}

/**
 * Runs the action, then the main looper until every request that the app queued meanwhile (also
 * from callbacks) has been answered and its callbacks have run; returns those requests' URLs.
 */
fun idleUntilAnswered(action: Runnable): List<String> {
    val sent = mutableListOf<String>()
    val pending = HashSet<Request<*>>()
    val listener = RequestQueue.RequestEventListener { request, event ->
        synchronized(pending) {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                sent.add(request.url)
                pending.add(request)
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                pending.remove(request)
            }
        }
    }
    val queue = NetRequest.getInstance().getRequestQueue()
    queue.addRequestEventListener(listener)
    try {
        action.run()
        idleUntil { synchronized(pending) { pending.isEmpty() } }
    } finally {
        queue.removeRequestEventListener(listener)
    }
    return synchronized(pending) { sent.toList() }
}

/** Runs a suspend block started on this thread and resumed on the main looper. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> await(block: suspend () -> T): T {
    var result: Result<T>? = null
    GlobalScope.launch(Dispatchers.Unconfined) { result = runCatching { block() } }
    idleUntil { result != null }
    return result!!.getOrThrow()
}
