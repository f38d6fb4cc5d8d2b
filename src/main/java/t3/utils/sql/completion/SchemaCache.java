/*
 * Supplies completion metadata for one database: collection names come from the connection, and
 * each collection's field map is built from a sample of its documents with the highest _id values.
 * A field map is computed once per collection name and kept in a concurrent map, and callers get a
 * copy. getFields samples only names found in the current collection list, while getCurrentFields
 * samples whichever collection setCollection last chose. Without a connection the collection list
 * is never loaded.
 */
package t3.utils.sql.completion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.bson.Document;

import t3.utils.swt.AsyncUtils;
import t3.utils.mongo.cursor.QueryCursor;
import app.utils.connman.Connection;
import t3.utils.sql.shell.model.DocumentFields;

public class SchemaCache {

    /**
     * Number of documents sampled per collection when building a field map.
     */
    private final int BATCH_SIZE = 10;
    private final Connection connManager;
    private final String database;
    private final Map cache;
    private List collectionNames;
    private String currentCollection;

    public SchemaCache(Connection connManager, String database, String collection) {
        this.connManager = connManager;
        this.database = database;
        this.currentCollection = collection;
        this.cache = new ConcurrentHashMap();

        if (this.connManager == null) {
            return;
        }

        // The callback passed here, when invoked, schedules loadCollectionNames through AsyncUtils
        // and overwrites collectionNames, so a later getCollectionNames may see the reloaded list.
        collectionNames = connManager.listCollectionNames(database, false, e -> {
            AsyncUtils.asyncExec(() -> collectionNames = connManager.loadCollectionNames(database, false, false));
        }, true);
    }

    public void setCollection(String collection) {
        this.currentCollection = collection;
    }

    public List getCollectionNames() {
        if (connManager == null) {
            return collectionNames;
        }

        // Asks the connection again on every call instead of reusing the stored list.
        collectionNames = connManager.listCollectionNames(database, false, e -> {
            AsyncUtils.asyncExec(() -> collectionNames = connManager.loadCollectionNames(database, false, false));
        }, true);

        return collectionNames;
    }

    public Map getCurrentFields() {
        return loadFields(database, currentCollection);
    }

    public Map getFields(String collection) {
        // Only collections present in the current name list are sampled; any other name yields an
        // empty map.
        List names = getCollectionNames();
        if (names != null && names.contains(collection)) {
            return loadFields(database, collection);
        }
        return new HashMap<>();
    }

    private Map loadFields(String database, String collection) {
        if (collection == null) {
            return new HashMap<>();
        }

        // Only the first request for a collection runs the query; later requests reuse the entry,
        // and no code in this class removes entries.
        cache.computeIfAbsent(collection, (Function<String, Map>) key -> {
            final Document byIdDescending = new Document("_id", -1);
            final QueryCursor batchCursor = QueryCursor.create(connManager, database, collection)
                    .sort(byIdDescending).limit(BATCH_SIZE);

            final List docs = new ArrayList<>(BATCH_SIZE);
            while (batchCursor.hasNext()) {
                docs.add(batchCursor.nextDocument());
            }
            return DocumentFields.collect(docs);
        });

        // Copies the cached map so callers can add or remove keys without touching the cache; the
        // values inside are shared.
        return new HashMap((Map) cache.get(collection));
    }
}
