package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import t3.utils.connman.mongo.CollectionInfo;

/**
 * What an open connection has read about its databases: the collection listing of each database and
 * the index names of each collection, plus the callbacks waiting for a load in progress.
 */
public class ConnectionCache {

    final Map<String, List<CollectionInfo>> collections = new ConcurrentHashMap<>();
    final Map<String, List<String>> indexes = new ConcurrentHashMap<>();
    final Map<String, String> errors = new ConcurrentHashMap<>();
    private final Map<String, List<Consumer>> waiting = new ConcurrentHashMap<>();

    /** Adds a callback for a load; true when no load of that key is running yet. */
    synchronized boolean await(String key, Consumer callback) {
        // Only the first caller for a key gets true and should start the load; later callers just
        // queue their callback.
        List<Consumer> list = waiting.get(key);
        boolean first = list == null;
        if (first) {
            list = new ArrayList<>();
            waiting.put(key, list);
        }
        // A null callback still marks the key as loading, so isWaiting turns true.
        if (callback != null) {
            list.add(callback);
        }
        return first;
    }

    synchronized boolean isWaiting(String key) {
        return waiting.containsKey(key);
    }

    synchronized List<Consumer> done(String key) {
        // Removing the key lets the next await start a new load; an unknown key gives an empty
        // list.
        List<Consumer> list = waiting.remove(key);
        return list == null ? List.of() : list;
    }

    /** Forgets the collections and indexes of a database, so they are read again. */
    public void invalidateDatabase(String db) {
        collections.remove(db);
        errors.remove(db);
        // Index keys are "db.collection", and the dot keeps "sales" from also clearing
        // "sales2.orders".
        indexes.keySet().removeIf(k -> k.startsWith(db + "."));
    }

    /** Forgets the indexes of a collection and the listing of its database. */
    public void invalidateCollection(String db, String collection) {
        indexes.remove(db + "." + collection);
        // A change to one collection also drops its database listing.
        collections.remove(db);
        errors.remove(db);
    }

    public void invalidateAll() {
        collections.clear();
        indexes.clear();
        errors.clear();
    }
}
