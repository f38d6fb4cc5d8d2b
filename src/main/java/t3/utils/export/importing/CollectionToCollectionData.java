/*
 * Immutable holder of the connection id, database name and collection name that say where a
 * collection-to-collection import reads its documents. The fields are set once in the constructor
 * and only read after that.
 */
package t3.utils.export.importing;

import java.util.UUID;

/**
 * The collection an import from another collection reads.
 */
public class CollectionToCollectionData {

    private final UUID connectionId;
    private final String database;
    private final String collection;

    public CollectionToCollectionData(UUID connectionId, String database, String collection) {
        this.connectionId = connectionId;
        this.database = database;
        this.collection = collection;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }
}
