/*
 * Parses JSON with the Gson instance that AppUtils provides, into a single object or into a list.
 */
package qsbk.app.core.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson parsing with the app's Gson.
 */
public class GsonUtils {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return AppUtils.getGson().fromJson(json, clazz);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        // Type erasure hides the element type, so a List<clazz> type is built at run time and the
        // result is cast back.
        return (List<T>) AppUtils.getGson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
