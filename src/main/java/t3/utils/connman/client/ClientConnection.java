package t3.utils.connman.client;

import app.utils.connman.Connection;

/**
 * Gives the open connection that a transfer reads from or writes to.
 */
public interface ClientConnection {

    /**
     * Implementations may open the connection on this call, so it can block or throw.
     */
    Connection getConnection();
}
