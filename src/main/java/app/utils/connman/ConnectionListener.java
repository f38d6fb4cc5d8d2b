package app.utils.connman;

import t3.utils.opentree.DatabaseNode;
import t3.utils.opentree.SelectableNode;

/**
 * Told when a connection it was added to is closed, and when a collection of it is renamed.
 */
@FunctionalInterface
public interface ConnectionListener {

    /**
     * This is the only abstract method, so a lambda can serve as the listener.
     */
    void connectionClosed(Connection connection);

    default void collectionRenamed(Connection connection, DatabaseNode database, SelectableNode collection, String newName) {
    }
}
