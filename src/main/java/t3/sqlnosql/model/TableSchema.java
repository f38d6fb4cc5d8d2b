package t3.sqlnosql.model;

import java.util.List;
import java.util.Optional;

/**
 * The columns of a table in table order, and the columns of its primary key in key order.
 */
public final class TableSchema {
    private final List<ColumnSchema> columns;
    private final List<String> keyColumns;

    public TableSchema(List<ColumnSchema> columns, List<String> keyColumns) {
        this.columns = columns;
        this.keyColumns = keyColumns;
    }

    public List<ColumnSchema> getColumns() {
        return columns;
    }

    public List<String> getKeyColumns() {
        return keyColumns;
    }

    /** Exact name first, then ignoring case. */
    public Optional<ColumnSchema> findColumn(String name) {
        Optional<ColumnSchema> exact = columns.stream().filter(c -> c.getName().equals(name)).findFirst();
        // When two columns differ only in case, the exact one wins; otherwise the first in table
        // order.
        return exact.isPresent() ? exact : columns.stream().filter(c -> c.getName().equalsIgnoreCase(name)).findFirst();
    }
}
