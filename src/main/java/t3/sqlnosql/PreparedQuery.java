package t3.sqlnosql;

import t3.sqlnosql.query.Select;

/**
 * A select bound to its table and dialect, ready to run with its parameters.
 */
public final class PreparedQuery {
    private final Select query;

    public PreparedQuery(Select select, SqlFormat format, String schema, String table) {
        // Bound once here; getQuery returns the bound select, not the one passed in.
        this.query = select.bind(format, schema, table);
    }

    public Select getQuery() {
        return query;
    }
}
