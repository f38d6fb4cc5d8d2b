package t3.utils.opentree.folders;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SystemCollectionNode;

/**
 * The "System" folder of a database.
 */
public class SystemCollectionListNode extends ContainerNode<SystemCollectionNode> {

    public SystemCollectionListNode(DatabaseNode database) {
        super(database, "System");
    }

    @Override
    public void rebuildChildren() {
        setItems(getConnection().loadSystemCollectionNames(getDatabaseName(), e -> { }, false), n -> new SystemCollectionNode(this, getDatabase(), n));
    }
}
