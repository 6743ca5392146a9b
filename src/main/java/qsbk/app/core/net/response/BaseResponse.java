/*
 * Wraps one parsed JSON object and reads its top-level fields through org.json's opt methods, so a
 * missing or mistyped key gives a default value instead of throwing.
 */
package qsbk.app.core.net.response;

import org.json.JSONObject;

/**
 * A server answer: the whole JSON object, with shortcuts to its top-level fields.
 */
public class BaseResponse {
    public JSONObject parent;

    public BaseResponse(JSONObject parent) {
        this.parent = parent;
    }

    /**
     * Null when the key is absent or its value is not a JSON object.
     */
    public JSONObject getData(String key) {
        return parent.optJSONObject(key);
    }

    public String getSimpleDataStr(String key) {
        return parent.optString(key);
    }

    /**
     * An absent or non-numeric value gives 0, while a numeric string is converted.
     */
    public int getSimpleDataInt(String key) {
        return parent.optInt(key);
    }

    public long getSimpleDataLong(String key) {
        return parent.optLong(key);
    }

    public boolean getSimpleDataBoolean(String key) {
        return parent.optBoolean(key);
    }

    public boolean contains(String key) {
        return parent.has(key);
    }
}
