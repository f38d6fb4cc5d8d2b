/*
 * Hands out named child nodes of one per-user preferences node tied to this package, wrapping each
 * in a SettingsNode.
 */
package t3.utils.settings;

import java.util.prefs.Preferences;

/**
 * The user's preference store, split into named nodes.
 */
public final class Settings {
    private static final Settings INSTANCE = new Settings();

    private final Preferences root = Preferences.userNodeForPackage(Settings.class);

    private Settings() {
    }

    public static Settings getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a new wrapper on each call; Preferences.node creates the child node when it does not
     * exist.
     */
    public SettingsNode getNode(String name) {
        return new SettingsNode(root.node(name));
    }
}
