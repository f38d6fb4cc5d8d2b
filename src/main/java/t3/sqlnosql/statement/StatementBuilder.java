package t3.sqlnosql.statement;

import t3.sqlnosql.PreparedQuery;
import t3.sqlnosql.SqlFormat;
import t3.sqlnosql.query.Select;

/**
 * Builds statements on one table in the dialect of a connection.
 */
public final class StatementBuilder {
    private final SqlFormat format;
    private String schema;
    private String table;

    public StatementBuilder(SqlFormat format) {
        this.format = format;
    }

    /**
     * build uses the table set last; set it before building.
     */
    public void setTable(String schema, String table) {
        this.schema = schema;
        this.table = table;
    }

    /**
     * The name as a valid table name of the dialect: characters other than letters, digits and
     * underscores become underscores, and it is cut to the dialect's length. "my-coll.2" gives
     * "my_coll_2"; a valid name stays as it is.
     */
    public String formatTableName(String name) {
        String valid = name.replaceAll("[^A-Za-z0-9_]", "_");
        // An empty result or one starting with a digit gets a leading underscore, e.g. "2x" gives
        // "_2x".
        if (valid.isEmpty() || Character.isDigit(valid.charAt(0))) {
            valid = "_" + valid;
        }
        // The cut comes after the prefix, so the underscore counts toward the dialect's length.
        return valid.substring(0, Math.min(valid.length(), format.maxNameLength()));
    }

    public PreparedQuery build(Select select) {
        return new PreparedQuery(select, format, schema, table);
    }
}
