package t3.utils.prefs;

import java.util.prefs.Preferences;

/** One named group of preferences. */
public class PreferenceNode {

    private final Preferences node;

    PreferenceNode(Preferences node) {
        this.node = node;
    }

    public int getInt(String key, int defaultValue) {
        return node.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        node.putInt(key, value);
    }
}
