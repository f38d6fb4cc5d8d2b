/*
 * Holds one editable import row and converts it to and from a plain map for the tab's persisted
 * state. toMap writes the source's own map, the two names and the insertion mode's enum name, and
 * fromMap reads the same keys back through ImportSource.fromMap and valueOf.
 */
package t3.utils.export.csvimport;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

import t3.utils.export.ExportInsertionMethod;
import t3.utils.export.ImportSource;

/**
 * Row of the JSON import source table: the source, the target database
 * and collection names and the insertion mode.
 */
public class ImportTableEntry {
    private ImportSource source;
    private String databaseName;
    private String collectionName;
    private ExportInsertionMethod insertionMode;

    /**
     * Package-private, so rows are created only by code in this package, such as the tab and
     * fromMap.
     */
    ImportTableEntry(ImportSource source, String databaseName, String collectionName,
            ExportInsertionMethod insertionMode) {
        this.source = source;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.insertionMode = insertionMode;
    }

    public ImportSource getSource() {
        return source;
    }

    public String getDatabaseName() {
        return databaseName;
    }
    
    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
    
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
    
    public ExportInsertionMethod getInsertionMode() {
        return insertionMode;
    }
    
    public void setInsertionMode(ExportInsertionMethod insertionMode) {
        this.insertionMode = insertionMode;
    }

    Map<String, Object> toMap() {
        Map<String, Object> json = new HashMap<>();
        json.put("source", source.toMap());
        json.put("database", databaseName);
        json.put("collection", collectionName);
        // Stored by enum name so that fromMap can restore it with valueOf.
        json.put("insertionMode", insertionMode.name());
        return json;
    }

    @SuppressWarnings("unchecked")
    static ImportTableEntry fromMap(final Map<String, Object> json) {
        // Missing database or collection names come back as empty strings and a missing insertion
        // mode defaults to OVERWRITE_EXISTING, so maps without those keys still load; a mode name
        // that is not an enum constant makes valueOf throw IllegalArgumentException.
        return new ImportTableEntry(
            ImportSource.fromMap((Map<String, Object>)json.get("source")),
            Strings.nullToEmpty((String)json.get("database")),
            Strings.nullToEmpty((String)json.get("collection")),
            json.get("insertionMode") == null
                ? ExportInsertionMethod.OVERWRITE_EXISTING
                : ExportInsertionMethod.valueOf((String)json.get("insertionMode")));
    }
}
