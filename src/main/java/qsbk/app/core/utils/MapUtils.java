package qsbk.app.core.utils;

import java.util.Map;

/**
 * Map look-ups with a default.
 */
public class MapUtils {

    /** The value under key, or def when the key has none. */
    public static <K, V> V get(Map<K, V> map, K key, V def) {
        V value = map.get(key);
        return value != null ? value : def;
    }
}
