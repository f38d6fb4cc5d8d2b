/*
 * Holds the settings of one MongoDB to SQL export: the source connection, database and collection,
 * the target SQL connection and table, and whether to create or drop that table. toMap and fromMap
 * turn it into a plain map and back, with the two connection ids stored as strings and turned back
 * into UUIDs.
 */
package t3.utils.sqlexport;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A MongoDB to SQL migration: the collection it reads, and the SQL connection and table it
 * writes to.
 */
public final class SqlExportOptions {
    public UUID sourceConnectionId;
    public String database;
    public String collection;
    public String tableName;
    /**
     * A new instance creates the table by default, but fromMap sets this from the map alone.
     */
    public boolean createTable = true;
    public boolean dropTable;
    private UUID targetConnectionId;

    public UUID getTargetConnectionId() {
        return targetConnectionId;
    }

    /** The saved SQL connection to write to; null when there is none. */
    public void setConnection(UUID targetConnectionId) {
        this.targetConnectionId = targetConnectionId;
    }

    public boolean isConnectionMissing() {
        return targetConnectionId == null;
    }

    /**
     * Null ids and null names stay in the map as entries with null values.
     */
    public Map toMap() {
        Map m = new HashMap();
        m.put("sourceConnectionId", sourceConnectionId == null ? null : sourceConnectionId.toString());
        m.put("targetConnectionId", targetConnectionId == null ? null : targetConnectionId.toString());
        m.put("database", database);
        m.put("collection", collection);
        m.put("tableName", tableName);
        m.put("createTable", createTable);
        m.put("dropTable", dropTable);
        return m;
    }

    public static SqlExportOptions fromMap(Map m) {
        SqlExportOptions o = new SqlExportOptions();
        // A non-null id must be a String in UUID form; otherwise the cast or UUID.fromString
        // throws.
        o.sourceConnectionId = m.get("sourceConnectionId") == null ? null : UUID.fromString((String) m.get("sourceConnectionId"));
        o.targetConnectionId = m.get("targetConnectionId") == null ? null : UUID.fromString((String) m.get("targetConnectionId"));
        o.database = (String) m.get("database");
        o.collection = (String) m.get("collection");
        o.tableName = (String) m.get("tableName");
        // A missing or non-Boolean entry gives false, so a map without createTable yields false
        // even though a new instance starts with true.
        o.createTable = Boolean.TRUE.equals(m.get("createTable"));
        o.dropTable = Boolean.TRUE.equals(m.get("dropTable"));
        return o;
    }
}
