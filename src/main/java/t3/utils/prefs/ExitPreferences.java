package t3.utils.prefs;

import java.util.prefs.Preferences;

/** Whether the user chose to exit without being asked. */
public final class ExitPreferences {

    private static final ExitPreferences INSTANCE = new ExitPreferences();
    private static final String KEY = "skipExitConfirmation";

    private final Preferences node = Preferences.userNodeForPackage(ExitPreferences.class);

    public static ExitPreferences getInstance() {
        return INSTANCE;
    }

    public boolean isExitConfirmationSkipped() {
        return node.getBoolean(KEY, false);
    }

    public void setExitConfirmationSkipped(boolean skipped) {
        node.putBoolean(KEY, skipped);
    }
}
