package t3.utils.sqlexport.model;

import t3.utils.document.DocumentValue;

/**
 * A scanned collection seen as a table: one column per field.
 */
public class Table {

    /** A column: the field's path and type name. */
    public static class Column {
        private final Table table;
        private final String name;
        private final String type;
        private final boolean nullable;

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

        public boolean isNullable() {
            return nullable;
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
        return new Column(table, field.getFieldPath(), field.getType().toString(), nullable);
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public ColumnList getColumns() {
        return columns;
    }
}
