package io.agora.rtc.mediaio;

/**
 * Stand-in for Agora's RTC SDK (not served): a custom video source and its life cycle.
 */
public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
