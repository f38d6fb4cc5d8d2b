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

    public void setTable(String schema, String table) {
        this.schema = schema;
        this.table = table;
    }

    public PreparedQuery build(Select select) {
        return new PreparedQuery(select, format, schema, table);
    }
}
