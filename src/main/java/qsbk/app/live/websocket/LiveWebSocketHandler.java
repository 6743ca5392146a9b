package qsbk.app.live.websocket;

import qsbk.app.core.utils.websocket.WebSocketHandler;

/**
 * The live room's websocket: frames are read into LiveMessages by their type.
 */
public class LiveWebSocketHandler extends WebSocketHandler {

    public static LiveWebSocketHandler create() {
        return new LiveWebSocketHandler();
    }

    @Override
    protected Object parseMessage(String text) {
        return LiveMessageFactory.parse(text);
    }
}
