package t3.sqlnosql.metadata;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.DatabaseException;
import t3.sqlnosql.PreparedQuery;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.ResultCursor;
import t3.sqlnosql.connection.SqlConnectionConfig;
import t3.sqlnosql.model.Row;
import t3.sqlnosql.statement.StatementBuilder;
import t3.sqlnosql.tosql.TypedParam;

/**
 * An open JDBC connection to a SQL database, used for its metadata and its rows. Calls are
 * serialized, since one JDBC connection serves one statement at a time.
 */
public class MetadataProvider implements AutoCloseable {
    private final SqlConnectionConfig config;
    /**
     * Null until connect and again after close; a connection found closed is opened anew.
     */
    private Connection connection;

    public MetadataProvider(SqlConnectionConfig config) {
        this.config = config;
    }

    /** Opens the connection unless it is open already. */
    public synchronized Connection connect() {
        try {
            if (connection == null || connection.isClosed()) {
                // The full URL with credentials is used only here.
                connection = DriverManager.getConnection(config.getUrl(false), config.getUser(), config.getPassword());
            }
            return connection;
        } catch (SQLException e) {
            // The message shows the URL without credentials, so no password ends up in the error
            // text.
            throw new DatabaseException("Unable to connect to " + config.getUrl(true) + ": " + e.getMessage(), e);
        }
    }

    public SqlConnectionConfig getConnectionConfig() {
        return config;
    }

    public SqlFormat getDialect() {
        return config.getFormat();
    }

    public StatementBuilder createStatementBuilder() {
        return new StatementBuilder(getDialect());
    }

    /** Runs a select with its parameters bound in order and returns all its rows. */
    public synchronized List<Row> queryRows(PreparedQuery query, List<TypedParam> params) {
        String sql = query.getQuery().toSqlString();
        try (PreparedStatement statement = connect().prepareStatement(sql)) {
            // JDBC parameters count from 1; params must match the "?" marks of the query, in
            // order.
            for (int i = 0; i < params.size(); i++) {
                params.get(i).bind(statement, i + 1);
            }
            List<Row> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    rows.add(ResultCursor.readRow(rs));
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new DatabaseException("Query failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    /** Runs a query as given and reads its rows lazily, fetchSize rows per round trip. */
    public synchronized ResultCursor openCursor(String sql, int fetchSize) {
        try {
            // The statement is left open on purpose: the returned cursor owns it and closes it in
            // its close method. Forward-only and read-only let the driver stream rows.
            Statement statement = connect().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            // The fetch size is only a hint to the driver; 0 leaves the driver's default.
            statement.setFetchSize(fetchSize);
            return new ResultCursor(statement, statement.executeQuery(sql));
        } catch (SQLException e) {
            throw new DatabaseException("Query failed: " + sql + ": " + e.getMessage(), e);
        }
    }

    @Override
    public synchronized void close() throws SQLException {
        if (connection != null) {
            connection.close();
            // Cleared so a later connect opens a new connection instead of reusing the closed one.
            connection = null;
        }
    }
}
