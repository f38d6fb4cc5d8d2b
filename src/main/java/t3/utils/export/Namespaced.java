package t3.utils.export;

/**
 * Something that lives in one database and collection.
 */
public interface Namespaced
{
    String getDatabase();

    String getCollection();

    /**
     * Readable form of the namespace.
     */
    String getSummary();
}
