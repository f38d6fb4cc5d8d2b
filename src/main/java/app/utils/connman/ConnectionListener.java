package app.utils.connman;

/**
 * Told when a connection it was added to is closed.
 */
@FunctionalInterface
public interface ConnectionListener {

    void connectionClosed(Connection connection);
}
