package mongo.utils;

/**
 * The kinds of tab that are kept in the list of recent items.
 */
public enum RecentType {
    /**
     * name() is stored in the recent list, so renaming a constant changes the stored kind.
     */
    COLLECTION, SQL
}
