package mongo.utils;

import app.utils.connman.Connection;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseNode;

/** Told when a collection was renamed, so a tab showing it can follow. */
public interface RenameListener {

    /**
     * newName carries the collection's name after the rename.
     */
    void onCollectionRenamed(Connection connection, DatabaseNode database, CollectionNode collection, String newName);
}
