/*
 * Identifies a database table by catalog, schema and name, and renders it as a schema-and-table
 * label or as a fully qualified name that skips absent parts. Equality and hashing use only
 * catalog, schema and table, so the same table under two aliases compares equal and hashes alike.
 * toString and getDescription both build on the qualified name.
 */
package t3.sqlnosql;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A table of a SQL database by catalog, schema and name; the alias only names it inside a query.
 */
public final class TableRef {
    private final String schema;
    private final String catalog;
    private final String tableName;
    private final String alias;

    public TableRef(String schema, String catalog, String tableName) {
        this(schema, catalog, tableName, null);
    }

    public TableRef(String schema, String catalog, String tableName, String alias) {
        this.schema = schema;
        this.catalog = catalog;
        this.tableName = tableName;
        this.alias = alias;
    }

    public TableRef copy() {
        return new TableRef(schema, catalog, tableName, alias);
    }

    public String getSchema() {
        return schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getTableName() {
        return tableName;
    }

    public String getAlias() {
        return alias;
    }

    /** schema.table, or the table alone without a schema. */
    public String getLabel() {
        // Only the schema is checked: schema "sales" with table "orders" gives "sales.orders",
        // while a null or empty schema gives "orders" even when a catalog is set.
        return schema == null || schema.isEmpty() ? tableName : schema + "." + tableName;
    }

    public String getQualifiedName() {
        // Null and empty parts are dropped before joining, so catalog "c", schema "" and table "t"
        // give "c.t".
        return Stream.of(catalog, schema, tableName).filter(s -> s != null && !s.isEmpty())
                .collect(Collectors.joining("."));
    }

    public String getDescription() {
        return "Table " + getQualifiedName();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableRef)) {
            return false;
        }
        TableRef that = (TableRef) o;
        return Objects.equals(schema, that.schema) && Objects.equals(catalog, that.catalog)
                && Objects.equals(tableName, that.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schema, catalog, tableName);
    }

    @Override
    public String toString() {
        return getQualifiedName();
    }
}
