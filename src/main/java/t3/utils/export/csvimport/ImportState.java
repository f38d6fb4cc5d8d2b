package t3.utils.export.csvimport;

import java.util.Map;

import t3.utils.state.TabState;

/**
 * The saved state of a CSV import tab; it is restored through the tab's (ImportState, StateBag)
 * constructor.
 */
public class ImportState extends TabState {

    public ImportState() {
    }

    public ImportState(Map<String, ?> values) {
        super(values);
    }

    /** Saves the target connection, database and collection. */
    public void putTarget(TargetPanel panel) {
        // Stores the connection by name, so a restore matches it by name; with no connection it
        // stores null.
        put("targetConnection", panel.getConnection() == null ? null : panel.getConnection().getName());
        put("targetDatabase", panel.getDatabase());
        put("targetCollection", panel.getCollection());
    }
}
