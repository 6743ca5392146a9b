package qsbk.app.core.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The app's remote config as far as going live reads it: the push bitrate settings by level key
 * (new_a/new_b for stronger devices, la/lb for weaker ones; b the HD ones).
 */
public class ConfigResponse implements Serializable {

    public Map<String, Bitrate> bitrate;
    public RedEnvelopesConfig red_envelopes;

    public static class Bitrate implements Serializable {
        public int w;
        public int h;
        public int[] levels;
    }
}
