package t3.utils.opentree.folders;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.GridFsBucketNode;

/**
 * The "GridFS Buckets" folder of a database.
 */
public class BucketListNode extends ContainerNode<GridFsBucketNode> {

    public BucketListNode(DatabaseNode database) {
        super(database, "GridFS Buckets");
    }

    @Override
    public void rebuildChildren() {
        // The error callback does nothing; a failed listing shows only through the placeholder
        // setItems adds.
        setItems(getConnection().loadBucketNames(getDatabaseName(), e -> { }), n -> new GridFsBucketNode(this, getDatabase(), n));
    }
}
