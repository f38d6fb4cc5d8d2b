/*
 * Pairs a connection with a database name for shell code to run against; both are fixed at
 * construction and only read afterwards.
 */
package t3.utils.script.shell.core;

import app.utils.connman.Connection;

/**
 * The connection and database that shell code runs against.
 */
public class ShellContext {

    private final Connection connection;
    private final String database;

    public ShellContext(Connection connection, String database) {
        this.connection = connection;
        this.database = database;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }
}
