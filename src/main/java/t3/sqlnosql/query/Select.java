package t3.sqlnosql.query;

import java.util.List;
import java.util.stream.Collectors;

import t3.sqlnosql.SqlFormat;

/**
 * A select of some columns of one table; the statement builder binds it to its table and dialect.
 */
public final class Select {
    private final List<String> columns;
    private String alias;
    private Condition condition;
    /**
     * A negative value means no limit.
     */
    private int limit = -1;
    private SqlFormat format;
    private String schema;
    private String table;

    private Select(List<String> columns) {
        this.columns = columns;
    }

    public static Select of(List<String> columns) {
        return new Select(columns);
    }

    public Select withAlias(String alias) {
        this.alias = alias;
        return this;
    }

    /** A null condition selects every row. */
    public Select where(Condition condition) {
        this.condition = condition;
        return this;
    }

    /** A negative limit returns every row. */
    public Select limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Select bind(SqlFormat format, String schema, String table) {
        this.format = format;
        this.schema = schema;
        this.table = table;
        return this;
    }

    /** The statement text; no columns selects all of them. */
    public String toSqlString() {
        // bind must come first: format and table are null until it is called.
        String prefix = alias == null ? "" : format.quote(alias) + ".";
        String list = columns.isEmpty() ? prefix + "*"
                : columns.stream().map(c -> prefix + format.quote(c)).collect(Collectors.joining(", "));
        // The schema is left out when null or empty, and the catalog is never used. Columns a and
        // b with alias t give SELECT t.a, t.b FROM s.x t, with each name quoted by the dialect.
        String from = (schema == null || schema.isEmpty() ? "" : format.quote(schema) + ".") + format.quote(table);
        String sql = "SELECT " + list + " FROM " + from + (alias == null ? "" : " " + format.quote(alias));
        if (condition != null) {
            // The condition gets the same alias, so its columns refer to the aliased table.
            sql += " WHERE " + condition.toSql(format, alias);
        }
        // The limit syntax differs by dialect, so the dialect wraps the statement; 0 is passed on
        // as a limit too.
        return limit < 0 ? sql : format.limit(sql, limit);
    }
}
