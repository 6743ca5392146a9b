/*
 * Checks that HTTP requests and websocket connections addressed to an example host reach the
 * LoopbackServer, with the host that was asked for carried in an X-Original-Host header. Each test
 * queues a MockResponse and drives the app's client. It idles the main looper until the callbacks
 * have run, then inspects what the server recorded.
 */
package qsbk.app.core.net

import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import qsbk.app.core.utils.websocket.WebSocketHandler
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class HostSettingTest {
    @get:Rule
    val loopback = LoopbackServer()

    @Test
    fun requestToAnExampleHostReachesTheLoopbackServer() {
        loopback.server.enqueue(MockResponse().setBody("""{"err":0,"n":5}"""))
        // -1 marks that no answer has come yet; idleUntil waits for n >= 0, and the response sets
        // it to 5.
        var n = -1
        NetworkRequestBuilder.url("https://live.funsite.example/v1/room?room_id=7").param("page", "2")
            .onSuccess(NetworkRequestBuilder.OnSuccessCallback { n = it.getSimpleDataInt("n") })
            .request()
        idleUntil { n >= 0 }

        val recorded = loopback.server.takeRequest()
        assertEquals(5, n)
        // param adds page=2 after the query the URL already carried, so the server sees both
        // parameters in their original order.
        assertEquals("/v1/room?room_id=7&page=2", recorded.path)
        assertEquals("live.funsite.example", recorded.getHeader("X-Original-Host"))
    }

    @Test
    fun websocketToAnExampleHostReachesTheLoopbackServer() {
        val serverClosed = AtomicBoolean()
        // The server-side listener echoes each text frame back with an echo: prefix, and answers a
        // close frame with a close of the same code, which completes the handshake.
        loopback.server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                webSocket.send("echo:$text")
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                serverClosed.set(true)
            }
        }))
        val received = mutableListOf<Any>()
        val handler = WebSocketHandler()
        handler.setOnMessageListener(object : WebSocketHandler.OnMessageListener {
            override fun onReceiveMessage(message: Any) {
                received.add(message)
            }

            override fun onConnect() {
                // The message is sent only from onConnect, so it cannot go out before the socket
                // is open.
                handler.sendMessage("hi")
            }

            override fun onDisconnect(code: Int, reason: String?) {}
            override fun onError(error: Throwable) {
                // Errors go into the same list, so a failed connection ends the wait and then
                // fails the equality check.
                received.add(error)
            }
        })
        handler.connect("wss://live.funsite.example/access?room_id=1")
        idleUntil { received.isNotEmpty() }
        handler.disconnect()
        idleUntil { serverClosed.get() } // the close handshake ends before the server stops

        assertEquals(listOf("echo:hi"), received)
        // sendedQueue keeps what the handler sent, here the single "hi".
        assertEquals(listOf<Any>("hi"), handler.sendedQueue.toList())
        val recorded = loopback.server.takeRequest()
        assertEquals("/access?room_id=1", recorded.path)
        assertEquals("live.funsite.example", recorded.getHeader("X-Original-Host"))
    }
}
