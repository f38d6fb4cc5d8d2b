package t3.utils.collection;

/**
 * The database and collection whose documents a view shows.
 */
public class CollectionView {

    private final String database;
    private final String collection;

    /**
     * Both names are kept exactly as given.
     */
    public CollectionView(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    /** {@code database.collection}, the namespace of the documents. */
    public String getNamespace() {
        // For database "shop" and collection "orders" this gives "shop.orders".
        return database + "." + collection;
    }
}
