package t3.utils.connman.executor;

import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import t3.utils.connman.client.ClientConnection;
import t3.utils.connman.mongo.MongoConnector;
import t3.utils.connman.session.ConnectionContext;

/**
 * A connection for background transfers. It is opened on first use, on the transfer's thread,
 * and shared by all transfers of one run.
 */
public class ExecutorHandle implements ClientConnection {

    private final ConnectionConfig config;
    private final ConnectionContext context;
    private Connection connection;

    ExecutorHandle(ConnectionConfig config, ConnectionContext context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public synchronized Connection getConnection() {
        if (connection == null) {
            try {
                // On failure the field stays null, so the next call tries to connect again.
                connection = MongoConnector.getInstance().connect(config);
            } catch (Exception e) {
                // Rethrown unchecked with the connection's name, as getConnection declares no
                // checked exceptions.
                throw new IllegalStateException("Failed to connect to " + config.getName() + ": " + e.getMessage(), e);
            }
        }
        return connection;
    }

    public ConnectionContext getContext() {
        return context;
    }
}
