package qsbk.app.live.model;

/**
 * Server reboot (type 11): reconnect to the address in its content.
 */
public class LiveReconnectMessage extends LiveMessage {
    public LiveReconnectMessageContent m;

    @Override
    public LiveReconnectMessageContent getLiveMessageContent() {
        return m;
    }
}
