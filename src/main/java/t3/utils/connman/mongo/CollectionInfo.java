package t3.utils.connman.mongo;

import org.bson.BsonDocument;

/**
 * One entry of a listCollections reply.
 */
public class CollectionInfo {

    public String name = "";
    public CollectionType type = CollectionType.COLLECTION;
    /** The collection options, or null when there are none. */
    public BsonDocument options;

    /** For a view, the collection or view it reads from; empty otherwise. */
    public String getViewOn() {
        // Returns empty, never null, when there are no options or viewOn is missing or not a
        // string.
        return options != null && options.isString("viewOn") ? options.getString("viewOn").getValue() : "";
    }
}
