package t3.utils.connman.executor;

import app.utils.connman.ConnectionConfig;
import t3.utils.connman.session.ConnectionContext;

/**
 * Creates the connections used by imports and exports.
 */
public final class ExecutorFactory {

    private ExecutorFactory() {
    }

    public static ExecutorHandle create(ConnectionConfig config, ConnectionContext context) {
        // Nothing connects here; the handle connects on its first getConnection call.
        return new ExecutorHandle(config, context);
    }
}
