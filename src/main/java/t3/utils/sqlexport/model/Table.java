/*
 * Presents a scanned collection as a SourceQuery: a schema and name plus a ColumnList with one
 * Column per field. createColumn builds each Column from a DocumentValue, taking the field path as
 * the column name and the field type's string form as its type. getColumnNames reads the names
 * back in list order.
 */
package t3.utils.sqlexport.model;

import java.util.List;
import java.util.stream.Collectors;

import t3.utils.document.DocumentValue;
import t3.utils.sqlexport.query.SourceQuery;

/**
 * A scanned collection seen as a table: one column per field.
 */
public class Table implements SourceQuery {

    /** A column: the field's path and type name. */
    public static class Column {
        private final Table table;
        private final String name;
        private final String type;
        private final boolean nullable;

        /**
         * Package-private, so code outside this package builds columns through createColumn.
         */
        Column(Table table, String name, String type, boolean nullable) {
            this.table = table;
            this.name = name;
            this.type = type;
            this.nullable = nullable;
        }

        public Table getTable() {
            return table;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    private final String schema;
    private final String name;
    private final ColumnList columns;

    public Table(String schema, String name, ColumnList columns) {
        this.schema = schema;
        this.name = name;
        this.columns = columns;
    }

    public static Column createColumn(Table table, DocumentValue field, boolean nullable) {
        // A nested field gets its whole path as its name, not only its own name.
        return new Column(table, field.getFieldPath(), field.getType().toString(), nullable);
    }

    public String getSchema() {
        return schema;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getColumnNames() {
        // Follows the order of the ColumnList and keeps duplicates; an empty list gives an empty
        // result.
        return columns.stream().map(Column::getName).collect(Collectors.toList());
    }

    public ColumnList getColumns() {
        // Returns the held list itself, so a change to it also changes what getColumnNames
        // returns.
        return columns;
    }
}
