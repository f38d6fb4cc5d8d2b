package t3.utils.opentree.folders;

import java.util.ArrayList;
import java.util.List;

import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.IndexNode;

/**
 * The "Indexes" folder: the indexes of the database's collections that have been read.
 */
public class IndexListNode extends ContainerNode<IndexNode> {

    public IndexListNode(DatabaseNode database) {
        super(database, "Indexes");
    }

    @Override
    public List<IndexNode> getItems() {
        // Collected fresh on each call from the collections' own index lists; only collections
        // whose indexes were read contribute.
        List<IndexNode> all = new ArrayList<>();
        for (CollectionNode c : getDatabase().getCollections()) {
            all.addAll(c.getIndexes());
        }
        return all;
    }

    @Override
    public void rebuildChildren() {
        // Rebuilds the collections folder, whose nodes carry the indexes this folder lists.
        getDatabase().getCollectionsFolder().rebuildChildren();
    }
}
