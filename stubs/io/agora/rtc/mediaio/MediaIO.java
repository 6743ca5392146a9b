package io.agora.rtc.mediaio;

/**
 * Stand-in for Agora's RTC SDK (not served): the frame formats a custom source declares.
 */
public class MediaIO {

    public enum PixelFormat {
        TEXTURE_2D(1);

        private final int mValue;

        PixelFormat(int value) {
            mValue = value;
        }

        public int intValue() {
            return mValue;
        }
    }

    public enum BufferType {
        TEXTURE(1);

        private final int mValue;

        BufferType(int value) {
            mValue = value;
        }

        public int intValue() {
            return mValue;
        }
    }
}
