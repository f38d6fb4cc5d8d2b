/*
 * Updates the connection tree after a collection rename job. On success it changes the tree item
 * and the node to the new name; on failure it shows the error.
 */
package t3.eldanex.mongodb.app;

import app.utils.connman.Connection;
import t3.utils.jobs.core.ResultJob;
import t3.utils.opentree.CollectionNode;
import t3.utils.opentree.DatabaseNode;

class RenameCollectionCallback extends ResultJob {
    final AppController controller;
    final Connection connection;
    final DatabaseNode database;
    final CollectionNode collection;
    final String newName;

    RenameCollectionCallback(final AppController controller, final Connection connection, final DatabaseNode database, final CollectionNode collection,
                             final String newName) {
        super();
        this.controller = controller;
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.newName = newName;
    }

    @Override
    public void run() {
        if (!hasError()) {
            controller.appWindow.updateTreeItem(connection, database, collection, newName);
            controller.appWindow.renameNode(collection, newName);
        } else {
            controller.appWindow.onCollectionError(getError());
        }
        // Runs after both branches, so even a failed rename ends with a fresh listing of that
        // database from the server.
        controller.appWindow.refreshConnection(connection, database.getName());
    }
}
