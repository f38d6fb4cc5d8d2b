/*
 * Holds the settings an export starts from: the default folder, the file name pattern, the
 * replacement of reserved characters and the cursor timeout flag. It also has public fields for
 * the query and sources a collection tab passes on. The no-argument constructor reads the saved
 * defaults from the ExportTab settings node. toMap and fromMap carry a task's saved options, and
 * fromMap builds on the saved defaults so that keys absent from the map fall back to them.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;

import t3.utils.export.source.ExportSource;
import t3.utils.settings.Settings;
import t3.utils.settings.SettingsNode;

/**
 * Options of an export: the defaults of new units (folder, file name with tokens, replacement of
 * reserved characters, cursor timeout) and the sources a collection tab offers to the wizard.
 */
public class ExportOptions {

    /**
     * Used when no file name pattern has been saved.
     */
    private static final String DEFAULT_FILE_NAME = "${source}";

    private String defaultPath;
    private String defaultFileName;
    public String invalidCharReplacement;
    public boolean disableCursorTimeout;
    /** The replacement of reserved characters in the names of export files. */
    public String exportName;

    public String query;
    public String projection;

    public ExportSource collectionSource;
    public ExportSource querySource;
    public boolean selectionEnabled;
    public ExportSource selectionSource;
    public boolean resultEnabled;
    public ExportSource resultSource;

    /**
     * Starts from the defaults saved with Set as default in the options dialog.
     */
    public ExportOptions() {
        SettingsNode node = Settings.getInstance().getNode("ExportTab");
        defaultPath = node.get("defaultPath", System.getProperty("user.home"));
        defaultFileName = node.get("defaultFilePlaceholder", DEFAULT_FILE_NAME);
        invalidCharReplacement = node.get("invalidCharReplacement", "_");
        disableCursorTimeout = node.getBoolean("disableCursorTimeout", true);
        // exportName starts equal to the replacement of reserved characters in both constructors.
        exportName = invalidCharReplacement;
    }

    public ExportOptions(String defaultPath, String invalidCharReplacement, boolean disableCursorTimeout, String defaultFileName) {
        this.defaultPath = defaultPath;
        this.invalidCharReplacement = invalidCharReplacement;
        this.disableCursorTimeout = disableCursorTimeout;
        this.defaultFileName = defaultFileName;
        this.exportName = invalidCharReplacement;
    }

    public String getDefaultPath() {
        return defaultPath;
    }

    public void setDefaultPath(String defaultPath) {
        this.defaultPath = defaultPath;
    }

    public String getDefaultFileName() {
        return defaultFileName;
    }

    public void setDefaultFileName(String defaultFileName) {
        this.defaultFileName = defaultFileName;
    }

    /**
     * Only these five fields are written. Query, projection and the source fields are not, so
     * options rebuilt through fromMap have them null or false.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("defaultPath", defaultPath);
        m.put("defaultFilePlaceholder", defaultFileName);
        m.put("invalidCharReplacement", invalidCharReplacement);
        m.put("disableCursorTimeout", disableCursorTimeout);
        m.put("exportName", exportName);
        return m;
    }

    /**
     * Keys missing from the map keep the saved defaults.
     */
    public static ExportOptions fromMap(Map<String, Object> m) {
        ExportOptions options = new ExportOptions();
        if (m == null) {
            return options;
        }
        if (m.get("defaultPath") != null) {
            options.defaultPath = (String) m.get("defaultPath");
        }
        if (m.get("defaultFilePlaceholder") != null) {
            options.defaultFileName = (String) m.get("defaultFilePlaceholder");
        }
        if (m.get("invalidCharReplacement") != null) {
            options.invalidCharReplacement = (String) m.get("invalidCharReplacement");
        }
        if (m.get("disableCursorTimeout") != null) {
            // The value must be a Boolean; the cast fails on any other type.
            options.disableCursorTimeout = (Boolean) m.get("disableCursorTimeout");
        }
        // Unlike the other keys, exportName is taken as it stands, so a map without it leaves
        // exportName null rather than the saved replacement.
        options.exportName = (String) m.get("exportName");
        return options;
    }
}
