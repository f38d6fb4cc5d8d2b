/*
 * Walks a forward result set row by row and turns each row into a Row keyed by column label.
 * hasNext advances the result set at most once and caches the answer until next consumes it, so
 * callers may ask hasNext repeatedly. readRow is also used on its own to read the current row of
 * any result set. Closing the cursor closes the statement, which under JDBC also closes its result
 * set.
 */
package t3.sqlnosql.connection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import t3.sqlnosql.DatabaseException;
import t3.sqlnosql.model.Row;

/**
 * Reads the rows of an open result set one by one; the driver fetches them in batches.
 */
public final class ResultCursor implements AutoCloseable {
    private final Statement statement;
    private final ResultSet resultSet;
    /**
     * Null means the result set has not been advanced since the last row was read; true or false
     * is the cached answer of resultSet.next().
     */
    private Boolean hasNext;

    public ResultCursor(Statement statement, ResultSet resultSet) {
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean hasNext() {
        if (hasNext == null) {
            try {
                hasNext = resultSet.next();
            } catch (SQLException e) {
                throw new DatabaseException("Unable to read the next row", e);
            }
        }
        return hasNext;
    }

    public Row next() {
        if (!hasNext()) {
            throw new IllegalStateException("No more rows");
        }
        // Clearing the cache makes the next hasNext call advance the result set; the row read
        // below is the one hasNext moved to.
        hasNext = null;
        try {
            return readRow(resultSet);
        } catch (SQLException e) {
            throw new DatabaseException("Unable to read a row", e);
        }
    }

    /** The current row: character and binary large objects are read out, times become timestamps. */
    public static Row readRow(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        Row row = new Row();
        // JDBC columns count from 1. A label repeated in the select list keeps only its last value
        // in the Row.
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            int type = meta.getColumnType(i);
            Object value;
            switch (type) {
                case Types.CLOB:
                case Types.NCLOB:
                    value = rs.getString(i);
                    break;
                case Types.BLOB:
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    value = rs.getBytes(i);
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.TIMESTAMP_WITH_TIMEZONE:
                    value = rs.getTimestamp(i);
                    break;
                default:
                    value = rs.getObject(i);
            }
            row.put(meta.getColumnLabel(i), type, value);
        }
        return row;
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }
}
