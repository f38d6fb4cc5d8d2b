package t3.utils.opentree.folders;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.CollectionNode;

/**
 * The "Collections" folder of a database.
 */
public class CollectionListNode extends ContainerNode<CollectionNode> {

    public CollectionListNode(DatabaseNode database) {
        super(database, "Collections");
    }

    @Override
    public void rebuildChildren() {
        // Existing collection nodes are kept by name, so their loaded indexes survive a refresh.
        setItems(getConnection().loadCollectionNames(getDatabaseName(), false, e -> { }, true), n -> new CollectionNode(this, getDatabase(), n));
    }
}
