package t3.utils.query.model;

/**
 * A query on one collection.
 */
public abstract class MongoQuery {

    private final String databaseName;
    private final String collectionName;

    protected MongoQuery(String databaseName, String collectionName) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }
}
