package qsbk.app.core.utils;

/**
 * The device's advertising id (OAID) as kept locally under the preference key "oaid"; empty on
 * devices that give none.
 */
public class OAIDHelper {

    private static final String KEY_OAID = "oaid";
    private static final OAIDHelper INSTANCE = new OAIDHelper();

    public static OAIDHelper instance() {
        return INSTANCE;
    }

    public String getLocalOAID() {
        return PreferenceUtils.instance().getString(KEY_OAID, "");
    }
}
