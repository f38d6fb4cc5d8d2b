package t3.eldanex.gui.history;

import java.util.prefs.Preferences;

/**
 * Values a kind of tab remembers between sessions, such as the last script file it used.
 */
public final class TabStateKey {
    /**
     * The per-user preferences node of this package, shared by every store key.
     */
    private static final Preferences STORE = Preferences.userNodeForPackage(TabStateKey.class);

    private final String storeKey;

    public TabStateKey(String storeKey) {
        this.storeKey = storeKey;
    }

    public String getLastPath() {
        // The value is stored under storeKey + ".lastPath", for example "sql.lastPath". This
        // returns null when nothing has been set.
        return STORE.get(storeKey + ".lastPath", null);
    }

    public void setLastPath(String path) {
        // A null path leaves the stored value as it was.
        if (path != null) {
            STORE.put(storeKey + ".lastPath", path);
        }
    }
}
