package t3.utils.opentree.folders;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.ViewNode;

/**
 * The "Views" folder of a database.
 */
public class ViewListNode extends ContainerNode<ViewNode> {

    public ViewListNode(DatabaseNode database) {
        super(database, "Views");
    }

    @Override
    public void rebuildChildren() {
        setItems(getConnection().loadViewNames(getDatabaseName(), e -> { }), n -> new ViewNode(this, getDatabase(), n));
    }
}
