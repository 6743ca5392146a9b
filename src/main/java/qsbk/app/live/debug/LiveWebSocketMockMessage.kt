package qsbk.app.live.debug

import qsbk.app.live.model.LiveMessage
import qsbk.app.live.websocket.LiveMessageFactory

/** Reads a message given through the debug broadcast as the websocket would read it. */
object LiveWebSocketMockMessage {

    @JvmStatic
    fun mock(msg: String, imageTemplateMap: Map<String, String>?): LiveMessage? = LiveMessageFactory.parse(msg)
}
