package t3.utils.opentree;

/**
 * An index of a collection; made nodes add themselves to their collection.
 */
public class IndexNode extends SelectableNode {

    public IndexNode(String name, CollectionNode collection) {
        super(collection, collection.getDatabase(), name);
        // Building the node is enough to list it; a second node for the same name would be listed
        // twice.
        collection.getIndexes().add(this);
    }

    public String getCollectionName() {
        return getParentNode().getName();
    }

    /** The _id index every collection has; it cannot be edited or dropped. */
    public boolean isDefaultIndex() {
        // Matched by the server's fixed name for the _id index.
        return "_id_".equals(getName());
    }
}
