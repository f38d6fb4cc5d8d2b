package t3.eldanex.gui.tabs;

import java.util.List;

import app.utils.connman.Connection;
import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;

/**
 * A tab that follows the open connections of the tree: it hears when the list changes, when a
 * connection closes and when collections are pasted.
 */
public interface ConnectionAwareTab {

    /** The connections open in the tree now. */
    void connectionsChanged(List openConnections);

    /**
     * The connection is closing; returns -1 when the tab cannot live without it and is to be
     * closed, any other value to stay open.
     */
    int connectionClosing(Connection connection, String reason);

    /** A collection or view was pasted into the database. */
    void collectionPasted(Connection connection, DatabaseNode database, SelectableNode collection, String type);
}
