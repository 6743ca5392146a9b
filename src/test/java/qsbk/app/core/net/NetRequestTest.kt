/*
 * Checks NetRequest and NetworkRequestBuilder against the LoopbackServer. A form POST fires its
 * callbacks as pre, then success or failure, then finished, in that order. A request tied to a
 * LifecycleOwner that is destroyed while the response is delayed must call none of its callbacks.
 */
package qsbk.app.core.net

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qsbk.app.core.net.response.BaseResponse
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetRequestTest {
    @get:Rule
    val loopback = LoopbackServer()

    @Test
    fun callbackPostSendsItsParamsAndHearsSuccessOrTheServersError() {
        loopback.server.enqueue(MockResponse().setBody("""{"err":0,"n":2}"""))
        loopback.server.enqueue(MockResponse().setBody("""{"err":-3,"err_msg":"bad account"}"""))
        val events = mutableListOf<String>()
        val callback = object : Callback() {
            // The space in "a b" must be sent as %20, as the body assertion checks.
            override fun getParams() = mapOf("account" to "a b")
            override fun onPreExecute() { events.add("pre") }
            override fun onSuccess(response: BaseResponse) { events.add("ok ${response.getSimpleDataInt("n")}") }
            override fun onFailed(code: Int, msg: String?) { events.add("failed $code $msg") }
            override fun onFinished() { events.add("finished") }
        }

        NetRequest.getInstance().post("https://live.app.example/user/bind/account", callback)
        // Each request adds three events: pre, then ok or failed, then finished.
        idleUntil { events.size == 3 }
        NetRequest.getInstance().post("https://live.app.example/user/bind/account", callback)
        idleUntil { events.size == 6 }

        assertEquals(listOf("pre", "ok 2", "finished", "pre", "failed -3 bad account", "finished"), events)
        // Only the first request's body is read; both requests use the same callback and so the
        // same params.
        assertEquals("account=a%20b", loopback.server.takeRequest().body.readUtf8())
    }

    @Test
    fun requestOfADestroyedOwnerCallsNothing() {
        // The 300 ms body delay keeps the response from arriving until after the owner has been
        // destroyed.
        loopback.server.enqueue(MockResponse().setBody("""{"err":0}""").setBodyDelay(300, TimeUnit.MILLISECONDS))
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        // The owner starts out RESUMED, so the request is made while it is alive.
        owner.registry.currentState = Lifecycle.State.RESUMED
        val events = mutableListOf<Any>()

        idleUntilAnswered {
            NetworkRequestBuilder.url("https://live.app.example/user/info").lifecycle(owner)
                .onSuccess(NetworkRequestBuilder.OnSuccess { json: JSONObject -> events.add(json) })
                .onFinished { events.add("finished") }
                .request()
            // takeRequest blocks until the server has received the request, so the owner is
            // destroyed only after the request was really sent.
            loopback.server.takeRequest()
            owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        // Neither onSuccess nor onFinished ran, even though idleUntilAnswered waited for the
        // request to finish.
        assertEquals(emptyList<Any>(), events)
    }
}
