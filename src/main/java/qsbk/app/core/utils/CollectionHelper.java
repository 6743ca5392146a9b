/*
 * Small static guards that let callers read collections and lists without checking for null or
 * bounds first.
 */
package qsbk.app.core.utils;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe collection checks.
 */
public class CollectionHelper {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotNullAndEmpty(Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }

    public static <T> T get(List<T> list, int index) {
        // A null list or an out-of-range index gives null, the same as a null element would.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public static int indexOf(List<?> list, Object item) {
        // Gives -1 for a null list, the same as for an item that is not found.
        return list == null ? -1 : list.indexOf(item);
    }
}
