package t3.utils.opentree;

/**
 * A named item of a database in the tree (collection, view, bucket, index, function, user, role):
 * it can be selected, opened and copied by name.
 */
public abstract class SelectableNode extends DatabaseBoundNode {

    private final DataContext parent;
    private final DatabaseNode database;
    private boolean placeholder;

    protected SelectableNode(DataContext parent, DatabaseNode database, String name) {
        this.parent = parent;
        this.database = database;
        // The name field is inherited; the getName override returns it.
        this.name = name;
    }

    @Override
    public DataContext getParentNode() {
        return parent;
    }

    /** The folder (or collection, for an index) the node is listed in. */
    public DataContext getFolder() {
        // The same node as getParentNode.
        return parent;
    }

    @Override
    public DatabaseNode getDatabase() {
        return database;
    }

    @Override
    public String getName() {
        return name;
    }

    /** A node standing in for a listing that failed; its name is the reason. */
    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    /** Nothing can be done with nodes of a closed connection or placeholders. */
    public boolean isDisabled() {
        // Any node becomes disabled once its connection closes, without being rebuilt.
        return placeholder || !getConnection().isConnected();
    }
}
