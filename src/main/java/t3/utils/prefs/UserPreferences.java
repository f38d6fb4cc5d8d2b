package t3.utils.prefs;

import java.util.prefs.Preferences;

/**
 * Small per-user flags kept in the Java preferences store, outside the settings file.
 */
public final class UserPreferences {

    private static final UserPreferences INSTANCE = new UserPreferences();

    private final Preferences node = Preferences.userRoot().node("mongo-desk/user");

    private UserPreferences() {
    }

    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return node.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        node.putBoolean(key, value);
    }
}
