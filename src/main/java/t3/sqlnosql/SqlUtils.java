/*
 * Reads database structure through JDBC metadata and turns it into the program's table, column and
 * key types. Each public reader holds the provider's monitor for its whole run, so readers sharing
 * a provider run one at a time. Every SQLException becomes a DatabaseException carrying the
 * driver's message. DEFAULT_MAPPING is the standard choice of field type per column kind, with
 * unmapped kinds becoming strings through DataSchema.
 */
package t3.sqlnosql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import t3.sqlnosql.metadata.ForeignKey;
import t3.sqlnosql.metadata.MetadataProvider;
import t3.sqlnosql.metadata.TableDescriptor;
import t3.sqlnosql.model.ColumnSchema;
import t3.sqlnosql.model.ColumnType;
import t3.sqlnosql.model.TableSchema;
import t3.utils.document.FieldType;

/**
 * Reads tables, columns and keys from the database metadata of a connection.
 */
public final class SqlUtils {

    /**
     * map changes this shared instance in place, so any later call on it alters the default for
     * every user. TEXT and JSON both give strings.
     */
    public static final DataSchema DEFAULT_MAPPING = new DataSchema()
            .map(ColumnType.TEXT, FieldType.STRING)
            .map(ColumnType.BOOL, FieldType.BOOLEAN)
            .map(ColumnType.BYTES, FieldType.BINARY)
            .map(ColumnType.TIMESTAMP, FieldType.DATE)
            .map(ColumnType.DOUBLE, FieldType.NUMBER)
            .map(ColumnType.INT32, FieldType.NUMBER_INT)
            .map(ColumnType.JSON, FieldType.STRING)
            .map(ColumnType.INT64, FieldType.NUMBER_LONG)
            .map(ColumnType.DECIMAL, FieldType.NUMBER_DECIMAL);

    private SqlUtils() {
    }

    /** The field type a column maps to; an unknown column maps to a string. */
    public static FieldType toFieldType(ColumnSchema column, DataSchema schema) {
        // A null column yields STRING without consulting the schema.
        return column == null ? FieldType.STRING : schema.typeFor(column.getType());
    }

    /** The tables and views of the connection's database. */
    public static List<TableRef> listTables(MetadataProvider provider) {
        // Locks on the provider object itself, so other code synchronizing on the same provider
        // waits as well.
        synchronized (provider) {
            // Limits the search to the connection's current catalog, matches any schema and any
            // name ("%"), and keeps only tables and views.
            try (ResultSet rs = provider.connect().getMetaData().getTables(provider.connect().getCatalog(), null, "%",
                    new String[]{"TABLE", "VIEW"})) {
                List<TableRef> tables = new ArrayList<>();
                while (rs.next()) {
                    // TableRef takes the schema first, then the catalog, then the name.
                    tables.add(new TableRef(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_CAT"), rs.getString("TABLE_NAME")));
                }
                return tables;
            } catch (SQLException e) {
                throw new DatabaseException("Unable to list tables: " + e.getMessage(), e);
            }
        }
    }

    /** The columns a query returns. The query is run, so it must be a plain read. */
    public static List<ColumnSchema> getQueryColumns(MetadataProvider provider, String query) {
        synchronized (provider) {
            try (Statement statement = provider.connect().createStatement()) {
                // The query still runs in the database; only one row is kept. The metadata is read
                // even when no row comes back.
                statement.setMaxRows(1);
                try (ResultSet rs = statement.executeQuery(query)) {
                    ResultSetMetaData meta = rs.getMetaData();
                    List<ColumnSchema> columns = new ArrayList<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        // Uses the column label, so an alias wins; for example, SELECT a AS b
                        // gives a column named b. JDBC indices start at 1.
                        columns.add(new ColumnSchema(meta.getColumnLabel(i), meta.getColumnType(i), meta.getColumnTypeName(i)));
                    }
                    return columns;
                }
            } catch (SQLException e) {
                throw new DatabaseException("Unable to run the query: " + e.getMessage(), e);
            }
        }
    }

    /** Columns, primary key and foreign keys of a table; a table without columns does not exist. */
    public static TableDescriptor getTableDescriptor(MetadataProvider provider, TableRef table) {
        synchronized (provider) {
            try {
                DatabaseMetaData meta = provider.connect().getMetaData();
                String catalog = table.getCatalog();
                String schema = table.getSchema();
                String name = table.getTableName();
                List<ColumnSchema> columns = new ArrayList<>();
                // A null column pattern returns every column. Under JDBC rules, a null catalog or
                // schema does not narrow the search.
                try (ResultSet rs = meta.getColumns(catalog, schema, name, null)) {
                    while (rs.next()) {
                        columns.add(new ColumnSchema(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME")));
                    }
                }
                // An empty column list is taken to mean the table does not exist, and the
                // exception has no cause.
                if (columns.isEmpty()) {
                    throw new DatabaseException("Table " + table.getQualifiedName() + " not found", null);
                }
                // The TreeMap sorts key columns by KEY_SEQ whatever the row order; for example,
                // rows (2,b) then (1,a) give [a, b].
                Map<Short, String> keys = new TreeMap<>();
                try (ResultSet rs = meta.getPrimaryKeys(catalog, schema, name)) {
                    while (rs.next()) {
                        keys.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
                    }
                }
                List<ForeignKey> imported;
                // Imported keys are this table's foreign keys; exported keys are other tables'
                // foreign keys that reference this table.
                try (ResultSet rs = meta.getImportedKeys(catalog, schema, name)) {
                    imported = readKeys(rs);
                }
                List<ForeignKey> exported;
                try (ResultSet rs = meta.getExportedKeys(catalog, schema, name)) {
                    exported = readKeys(rs);
                }
                return new TableDescriptor(new TableSchema(columns, new ArrayList<>(keys.values())), imported, exported);
            } catch (SQLException e) {
                throw new DatabaseException("Unable to read table " + table.getQualifiedName() + ": " + e.getMessage(), e);
            }
        }
    }

    /** One key per constraint name; rows of the same key come in key-sequence order. */
    private static List<ForeignKey> readKeys(ResultSet rs) throws SQLException {
        // Keeps the keys in the order their first row was seen.
        Map<String, Key> keys = new LinkedHashMap<>();
        while (rs.next()) {
            TableRef source = new TableRef(rs.getString("FKTABLE_SCHEM"), rs.getString("FKTABLE_CAT"), rs.getString("FKTABLE_NAME"));
            TableRef target = new TableRef(rs.getString("PKTABLE_SCHEM"), rs.getString("PKTABLE_CAT"), rs.getString("PKTABLE_NAME"));
            String constraint = rs.getString("FK_NAME");
            // Grouping by source table plus constraint name keeps equally named constraints on
            // different tables apart.
            Key key = keys.computeIfAbsent(source.getQualifiedName() + "/" + constraint, k -> new Key(constraint, source, target));
            // Appending in row order pairs the columns by index, so sourceColumns[i] refers to
            // targetColumns[i].
            key.sourceColumns.add(rs.getString("FKCOLUMN_NAME"));
            key.targetColumns.add(rs.getString("PKCOLUMN_NAME"));
        }
        return new ArrayList<>(keys.values());
    }

    /**
     * A foreign key whose column lists readKeys fills while grouping rows; the getters return
     * those same lists.
     */
    private static final class Key implements ForeignKey {
        private final String name;
        private final TableRef source;
        private final TableRef target;
        private final List<String> sourceColumns = new ArrayList<>();
        private final List<String> targetColumns = new ArrayList<>();

        Key(String name, TableRef source, TableRef target) {
            this.name = name;
            this.source = source;
            this.target = target;
        }

        @Override
        public String getConstraintName() {
            return name;
        }

        @Override
        public TableRef getSourceTable() {
            return source;
        }

        @Override
        public List getSourceColumns() {
            return sourceColumns;
        }

        @Override
        public TableRef getTargetTable() {
            return target;
        }

        @Override
        public List getTargetColumns() {
            return targetColumns;
        }
    }
}
