package t3.sqlnosql.source;

import java.sql.SQLException;

import org.pmw.tinylog.Logger;

import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.metadata.MetadataProvider;

/**
 * Opens a run's own connection with the settings of an existing one, so the run does not share
 * the JDBC connection that the user interface works with.
 */
public final class ProviderAdapter implements ConnectionSource {
    private final MetadataProvider template;
    private MetadataProvider provider;

    public ProviderAdapter(MetadataProvider template) {
        this.template = template;
    }

    @Override
    public MetadataProvider connect() {
        // Each call opens a new connection from the template's settings. Connecting now makes a
        // failure show up here and not at the first query.
        provider = new MetadataProvider(template.getConnectionConfig());
        provider.connect();
        return provider;
    }

    @Override
    public void disconnect() {
        try {
            // connect must have been called first; provider is null until then.
            provider.close();
        } catch (SQLException e) {
            // A failed close is only logged, so ending the run goes on.
            Logger.warn(e, "Unable to close the SQL connection");
        }
    }

    @Override
    public SqlConnectionConfig getConnectionInfo() {
        return template.getConnectionConfig();
    }
}
