package t3.utils.connman.mongo;

/**
 * What listCollections reports an entry as.
 */
public enum CollectionType {
    /**
     * Reported for plain collections.
     */
    COLLECTION,
    /**
     * A view. Its source is in CollectionInfo.getViewOn().
     */
    VIEW
}
