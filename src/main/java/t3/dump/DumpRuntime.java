package t3.dump;

import t3.utils.settings.AppSettings;

/**
 * Where the MongoDB tools (mongodump, mongorestore) are installed: the folder set in the
 * preferences, or none to search the PATH.
 */
public class DumpRuntime {

    private final String toolsFolder;

    public DumpRuntime(String toolsFolder) {
        this.toolsFolder = toolsFolder;
    }

    /** The folder currently set in the preferences. */
    public static DumpRuntime fromSettings() {
        // Reads the setting when called; a later change in the preferences needs a new runtime.
        return new DumpRuntime(AppSettings.getInstance().getMongoToolsPath());
    }

    public String getToolsFolder() {
        return toolsFolder;
    }
}
