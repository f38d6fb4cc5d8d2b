package t3.sqlnosql.source;

import app.utils.connman.ConnectionException;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;

/**
 * Supplies a SQL connection for one run and takes it back afterwards.
 */
public interface ConnectionSource {

    /**
     * A successful connect is followed by one disconnect when the run ends.
     */
    MetadataProvider connect() throws InterruptedException, ConnectionException;

    void disconnect();

    SqlConnectionConfig getConnectionInfo();
}
