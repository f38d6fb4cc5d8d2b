/*
 * Describes where imported documents are written: a connection, a database, a collection and an
 * insertion method. The public constructors set the connection as either an id or a name, and each
 * connection getter looks up the missing form through ConnectionManager on every call. toMap and
 * fromMap save and restore both forms as strings, so a saved target keeps whichever form it was
 * built with.
 */
package t3.utils.export.config;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ExportInsertionMethod;

/**
 * The collection an import writes to, with its insertion method. The connection is known by id,
 * or by name for saved CSV imports.
 */
public class ImportTarget {

    private final UUID connectionId;
    private final String connectionName;
    private final String database;
    private final String collection;
    private final ExportInsertionMethod insertionMode;

    public ImportTarget(UUID connectionId, String database, String collection, ExportInsertionMethod insertionMode) {
        this(connectionId, null, database, collection, insertionMode);
    }

    public ImportTarget(String connectionName, String database, String collection, ExportInsertionMethod insertionMode) {
        this(null, connectionName, database, collection, insertionMode);
    }

    /**
     * Used by both public constructors and by fromMap, which may restore both an id and a name, or
     * neither.
     */
    private ImportTarget(UUID connectionId, String connectionName, String database, String collection, ExportInsertionMethod insertionMode) {
        this.connectionId = connectionId;
        this.connectionName = connectionName;
        this.database = database;
        this.collection = collection;
        this.insertionMode = insertionMode;
    }

    /** The connection's id, looked up by name when only the name is known; null when not found. */
    public UUID getConnectionId() {
        // A stored id wins, and with neither an id nor a name the result is null; otherwise the
        // first connection the manager lists with an equal name is used, so duplicate names
        // resolve to the earliest one.
        if (connectionId != null || connectionName == null) {
            return connectionId;
        }
        for (Object o : ConnectionManager.getInstance().getAllConnections()) {
            ConnectionConfig config = (ConnectionConfig) o;
            if (connectionName.equals(config.getName())) {
                return config.getId();
            }
        }
        return null;
    }

    public String getConnectionName() {
        // Mirrors getConnectionId: a stored name wins, and otherwise the id is looked up, with an
        // unknown id giving null.
        if (connectionName != null || connectionId == null) {
            return connectionName;
        }
        ConnectionConfig config = ConnectionManager.getInstance().find(connectionId);
        return config == null ? null : config.getName();
    }

    public String getDatabase() {
        return database;
    }

    public String getDatabaseName() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getCollectionName() {
        return collection;
    }

    public ExportInsertionMethod getInsertionMode() {
        return insertionMode;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("connectionId", connectionId == null ? null : connectionId.toString());
        m.put("connectionName", connectionName);
        m.put("database", database);
        m.put("collection", collection);
        // Throws NullPointerException when no insertion mode was given; the enum name written here
        // is what fromMap passes to valueOf.
        m.put("insertionMode", insertionMode.name());
        return m;
    }

    public static ImportTarget fromMap(Map<String, Object> m) {
        String id = (String) m.get("connectionId");
        // A missing connectionId key gives no id, while a malformed id string or a missing or
        // unknown insertionMode throws.
        return new ImportTarget(id == null ? null : UUID.fromString(id), (String) m.get("connectionName"), (String) m.get("database"),
                (String) m.get("collection"), ExportInsertionMethod.valueOf((String) m.get("insertionMode")));
    }

    @Override
    public String toString() {
        // Shows only the namespace, such as test.people; ImportConfig's summary uses this form.
        return database + "." + collection;
    }
}
