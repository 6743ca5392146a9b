package qsbk.app.core.utils;

import qsbk.app.core.R;

/**
 * Noble levels; their names come from the string-array noble_names, index = level.
 */
public class NobleUtil {

    private static final NobleUtil INSTANCE = new NobleUtil();

    public static NobleUtil instance() {
        return INSTANCE;
    }

    /** The level's name, empty for level 0 (no noble) or an unknown level. */
    public String getNobleName(int level) {
        String[] names = AppUtils.getInstance().getAppContext().getResources().getStringArray(R.array.noble_names);
        return level > 0 && level < names.length ? names[level] : "";
    }
}
