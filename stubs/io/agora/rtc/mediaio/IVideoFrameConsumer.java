package io.agora.rtc.mediaio;

/**
 * Stand-in for Agora's RTC SDK (not served): where a custom video source hands its frames.
 */
public interface IVideoFrameConsumer {
    void consumeTextureFrame(int texture, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
