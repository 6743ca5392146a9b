/*
 * Relays seven RTC engine callbacks to a list of MicAGEventHandler listeners, so several parts of
 * a mic connection can observe one engine. Listeners register and unregister at any time. Each
 * callback loops over the list and calls the same method with the same arguments on every
 * listener, in registration order.
 */
package qsbk.app.live.ui.mic;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Hands the RTC engine's callbacks on to every registered mic listener.
 */
public class MicEngineEventHandler extends IRtcEngineEventHandler {

    /**
     * Copy-on-write, so a dispatch loop walks a snapshot: a listener that removes itself or adds
     * another during a callback causes no ConcurrentModificationException, and the change takes
     * effect from the next callback.
     */
    private final CopyOnWriteArrayList<MicAGEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(MicAGEventHandler handler) {
        // addIfAbsent keeps a listener from being called twice per event when it is registered
        // twice.
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(MicAGEventHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onUserOffline(uid, reason);
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
        }
    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onNetworkQuality(uid, txQuality, rxQuality);
        }
    }

    @Override
    public void onStreamPublished(String url, int error) {
        for (MicAGEventHandler handler : mHandlers) {
            handler.onStreamPublished(url, error);
        }
    }
}
