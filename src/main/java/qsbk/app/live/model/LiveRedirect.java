/*
 * Redirect attached to a live message, read from short JSON keys.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveRedirect {
    @JsonProperty("t")
    public int type;
    @JsonProperty("d")
    public String text;
    @JsonProperty("u")
    public String uri;//跳转uri、或其他自定义数据
    @JsonProperty("a")
    public String data;//跳转携带的数据

    /**
     * Type 19 prefixes a newline, so its text starts on its own line.
     */
    public String getText() {
        if (type == 19) {
            return "\n" + text;
        }
        return text;
    }
}
