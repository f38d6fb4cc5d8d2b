package mongo.utils;

import app.utils.connman.Connection;

/** A connection, optionally narrowed to a database and a collection in it. */
public class CollectionTarget {

    /**
     * Fields are fixed at construction; a different narrowing needs a new target.
     */
    public final Connection connection;
    public final String database;
    public final String collection;

    public CollectionTarget(Connection connection, String database, String collection) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
    }
}
