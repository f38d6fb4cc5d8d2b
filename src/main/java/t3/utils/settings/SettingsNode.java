/*
 * Wraps one Preferences node. Reads pass straight through with the caller's default, and each
 * write is flushed to the backing store at once.
 */
package t3.utils.settings;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.pmw.tinylog.Logger;

/**
 * A named group of saved settings, kept in the user's preference store.
 */
public class SettingsNode {

    private final Preferences prefs;

    public SettingsNode(Preferences prefs) {
        this.prefs = prefs;
    }

    public String get(String key, String defaultValue) {
        return prefs.get(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /** A null value removes the key. */
    public void put(String key, String value) {
        // Preferences.put rejects a null value, so null is turned into a removal of the key.
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.put(key, value);
        }
        flush();
    }

    public void putBoolean(String key, boolean value) {
        prefs.putBoolean(key, value);
        flush();
    }

    /**
     * Flushing after every write persists the value before the call returns; a
     * BackingStoreException only logs a warning and is not passed to the caller.
     */
    private void flush() {
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            Logger.warn(e, "Failed to save settings");
        }
    }
}
