package t3.utils.prefs;

import java.util.prefs.Preferences;

/** The user's small UI preferences, such as sash weights, kept between runs. */
public final class PreferenceStore {

    private static final PreferenceStore INSTANCE = new PreferenceStore();

    private final Preferences root = Preferences.userNodeForPackage(PreferenceStore.class);

    public static PreferenceStore getInstance() {
        return INSTANCE;
    }

    public PreferenceNode node(String name) {
        return new PreferenceNode(root.node(name));
    }
}
