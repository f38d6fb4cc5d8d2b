package t3.utils.connman.mongo;

/**
 * Kind of a namespace as listCollections reports it.
 */
public enum CollectionType {
    COLLECTION, VIEW, TIMESERIES
}
