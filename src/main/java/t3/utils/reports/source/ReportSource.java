package t3.utils.reports.source;

import app.utils.connman.Connection;

/**
 * What a statistics report was read from: a connection, a database and a title.
 */
public final class ReportSource {

    private final Connection connection;
    private final String database;
    private final String title;

    private ReportSource(Connection connection, String database, String title) {
        this.connection = connection;
        this.database = database;
        this.title = title;
    }

    public static ReportSource of(Connection connection, String database, String title) {
        return new ReportSource(connection, database, title);
    }

    public Connection getConnection() {
        return connection;
    }

    public String getDatabase() {
        return database;
    }

    public String getTitle() {
        return title;
    }

    /** E.g. "All Collections - shop @ Prod". */
    @Override
    public String toString() {
        return (title.isEmpty() ? "" : title + " - ") + database + " @ " + connection.getName();
    }
}
