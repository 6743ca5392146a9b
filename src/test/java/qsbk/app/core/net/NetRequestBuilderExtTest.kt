/*
 * Checks the coroutine and Rx adapters of NetworkRequestBuilder against the LoopbackServer. Each
 * response is queued in the order the requests are made. Calls are driven with await, which
 * resumes on the main looper. The last test clears the active network, so that both withHttp and
 * requestCoroutine fail with ERR_CODE_NO_NETWORK without sending anything.
 */
package qsbk.app.core.net

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NetRequestBuilderExtTest {
    @get:Rule
    val loopback = LoopbackServer()

    /**
     * A data class, so equals compares id and name, and the parsed objects can be asserted against
     * literals.
     */
    data class Wish(val id: Int, val name: String)

    @Test
    fun coroutineAdapterGivesTheDataUnderTheKeyOrTheServersError() {
        loopback.server.enqueue(MockResponse().setBody("""{"err":0,"wish":{"id":3,"name":"rose"}}"""))
        // The server answers in queue order, so the second request gets the error body with err
        // -1201.
        loopback.server.enqueue(MockResponse().setBody("""{"err":-1201,"err_msg":"sold out"}"""))

        val ok = await {
            // key("wish") makes the adapter parse the object under "wish" into a Wish.
            withHttp { NetworkRequestBuilder.url("https://api.host.example/user/wished/gift").key("wish").requestCoroutine(Wish::class.java) }
        }
        val failed = await {
            withHttp {
                // With method(1), the params go in the request body, form-encoded, so the brackets
                // arrive as %5B and %5D.
                NetworkRequestBuilder.url("https://api.host.example/user/wish/gift").method(1).param("wish", "[1]")
                    .requestCoroutine(EmptyResponse::class.java)
            }
        }

        assertEquals(Wish(3, "rose"), ok.data)
        assertFalse(failed.isSuccessFul())
        assertEquals(-1201, failed.errCode)
        assertEquals("sold out", failed.errMsg)
        // The first recorded request is discarded, so that the next takeRequest returns the second
        // request's body.
        loopback.server.takeRequest()
        assertEquals("wish=%5B1%5D", loopback.server.takeRequest().body.readUtf8())
    }

    @Test
    fun rxListAdapterEmitsTheArrayUnderTheKeyAndFailsWithoutIt() {
        loopback.server.enqueue(MockResponse().setBody("""{"err":0,"feeds":[{"id":1,"name":"a"},{"id":2,"name":"b"}]}"""))
        // The second response has no "feeds" key, which is what drives the failure case.
        loopback.server.enqueue(MockResponse().setBody("""{"err":0}"""))
        val events = mutableListOf<Any>()

        NetworkRequestBuilder.url("https://live.app.example/feeds").key("feeds").requestListRx(Wish::class.java)
            .subscribe({ events.add(it) }, { events.add(it) }, { events.add("complete") })
        // A successful list request yields two events, the list and then completion.
        idleUntil { events.size == 2 }
        NetworkRequestBuilder.url("https://live.app.example/feeds").key("feeds").requestListRx(Wish::class.java)
            .subscribe({ events.add(it) }, { events.add(it) }, { events.add("complete") })
        idleUntil { events.size == 3 }

        assertEquals(listOf(Wish(1, "a"), Wish(2, "b")), events[0])
        assertEquals("complete", events[1])
        // A missing key fails with RemixNetRequestException code -100002 and emits no list.
        assertEquals(-100002, (events[2] as RemixNetRequestException).code)
    }

    @Test
    fun offlineRequestsFailWithTheNoNetworkCodeAndSendNothing() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network info makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        var blockRan = false

        // Offline, withHttp returns a result carrying ERR_CODE_NO_NETWORK without running its
        // block, which blockRan confirms.
        val result = await { withHttp { blockRan = true } }
        // Offline, requestCoroutine throws instead of returning, so runCatching captures the
        // exception for the check.
        val direct = runCatching { await { NetworkRequestBuilder.url("https://api.host.example/x").requestCoroutine() } }

        assertFalse(blockRan)
        assertEquals(ERR_CODE_NO_NETWORK, result.errCode)
        assertEquals(ERR_CODE_NO_NETWORK, (direct.exceptionOrNull() as RemixNetRequestException).code)
        // A request count of zero shows that neither call reached the network.
        assertEquals(0, loopback.server.requestCount)
    }
}
