/*
 * Wraps one private SharedPreferences file in a lazily created singleton. Its typed getters fall
 * back to an empty string, false or 0, and its putters write with apply(). The singleton is
 * rebuilt whenever the app context differs from the one it was made with. A put shows up in memory
 * at once, so a read right after it sees the new value even before the disk write finishes.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "qsbk_live";
    private static PreferenceUtils sInstance;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PreferenceUtils(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The preferences of the current app context. */
    public static synchronized PreferenceUtils instance() {
        Context context = AppUtils.getInstance().getAppContext();
        // Contexts are compared by identity, so a different app context gets a new wrapper.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new PreferenceUtils(context);
        }
        return sInstance;
    }

    /** A flag stored as an int, 1 meaning true. */
    public static boolean getBooleanOfInt(String key) {
        // A missing key or any stored value other than 1 reads as false; a key stored with another
        // type makes getInt throw ClassCastException.
        return instance().getInt(key, 0) == 1;
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public void removeKey(String key) {
        // apply() removes the key from memory at once and writes to disk in the background.
        mPreferences.edit().remove(key).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
