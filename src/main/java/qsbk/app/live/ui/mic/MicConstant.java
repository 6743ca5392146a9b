package qsbk.app.live.ui.mic;

/**
 * Mic connection switches shared by the stream presenters.
 */
public class MicConstant {
    /** A viewer on the mic shows their own camera preview. */
    public static boolean PRP_ENABLED = false;
}
