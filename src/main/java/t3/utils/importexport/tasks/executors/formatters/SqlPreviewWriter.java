/*
 * Produces an SQL script from documents: a comment with the name, optional DROP and CREATE TABLE
 * statements, then one INSERT per document. The column map, keyed by dotted field path and holding
 * each column's name and SQL type, is fixed either in start from the options or at the first
 * document. The table statements are written at that moment, before any INSERT. The map is
 * ordered, so CREATE TABLE and every INSERT list the columns alike. Name quoting and identity
 * syntax follow the dialect in the options.
 */
package t3.utils.importexport.tasks.executors.formatters;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.bson.types.ObjectId;

import t3.sqlnosql.SqlFormat;
import t3.utils.document.Document;
import t3.utils.export.SqlColumnMapping;
import t3.utils.export.formatoptions.SqlOptions;

/**
 * Writes documents as SQL INSERT statements, preceded by the DROP TABLE and CREATE TABLE
 * statements the options ask for. Without column mappings the top-level fields of the first
 * document become text columns.
 */
public class SqlPreviewWriter implements Formatter {

    private final String name;
    private final SqlOptions options;
    private Map<String, SqlColumnMapping> columns;
    /**
     * The writer given to start, which writeDocument and the table statements write to, so start
     * must come first.
     */
    private Writer out;

    public SqlPreviewWriter(String name, SqlOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public void start(Writer out) throws IOException {
        this.out = out;
        // A LinkedHashMap keeps the column order fixed, and an empty mapping defers the choice to
        // the first document.
        columns = options.columnMappings().isEmpty() ? null : new LinkedHashMap<>(options.columnMappings());
        out.write("-- " + name + "\n");
        if (columns != null) {
            writeTableStatements();
        }
    }

    /** Writes the document to the writer given to start. */
    public void writeDocument(Document document) throws IOException {
        write(out, document);
    }

    @Override
    public void write(Writer out, Document document) throws IOException {
        org.bson.Document bson = document.toBson();
        if (columns == null) {
            // Only top-level keys are taken, all as TEXT. Later documents' extra keys are dropped
            // and their missing ones insert NULL.
            columns = new LinkedHashMap<>();
            for (String key : bson.keySet()) {
                columns.put(key, new SqlColumnMapping(key, "TEXT"));
            }
            writeTableStatements();
        }
        SqlFormat dialect = options.getDialect();
        List<String> names = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, SqlColumnMapping> e : columns.entrySet()) {
            names.add(dialect.quote(e.getValue().getColumnName()));
            // Keys are dotted paths read with the same lookup the CSV output uses, so a nested
            // value can fill a column.
            values.add(literal(CsvFormatter.lookup(bson, e.getKey()), e.getValue().getSqlType()));
        }
        out.write("INSERT INTO " + table() + " (" + String.join(", ", names) + ") VALUES (" + String.join(", ", values) + ");\n");
    }

    private String table() {
        SqlFormat dialect = options.getDialect();
        // With schema s and table t this gives quoted s, a dot, then quoted t, and without a
        // schema only quoted t.
        String schema = options.schemaName == null || options.schemaName.isEmpty() ? "" : dialect.quote(options.schemaName) + ".";
        return schema + dialect.quote(options.tableName);
    }

    private void writeTableStatements() throws IOException {
        if (!options.createTable) {
            return;
        }
        SqlFormat dialect = options.getDialect();
        if (options.dropTable) {
            out.write("DROP TABLE IF EXISTS " + table() + ";\n");
        }
        List<String> defs = new ArrayList<>();
        // A synthetic auto-numbered id column becomes the key. Otherwise a column mapped from _id
        // becomes the primary key, and with neither the table has none.
        if (options.primaryKey) {
            defs.add(dialect.quote("id") + " " + autoIncrement(dialect));
        }
        String idColumn = null;
        for (Map.Entry<String, SqlColumnMapping> e : columns.entrySet()) {
            defs.add(dialect.quote(e.getValue().getColumnName()) + " " + e.getValue().getSqlType());
            if (e.getKey().equals("_id")) {
                idColumn = e.getValue().getColumnName();
            }
        }
        if (!options.primaryKey && idColumn != null) {
            defs.add("PRIMARY KEY (" + dialect.quote(idColumn) + ")");
        }
        out.write("CREATE TABLE " + table() + " (\n    " + String.join(",\n    ", defs) + "\n);\n");
    }

    private static String autoIncrement(SqlFormat dialect) {
        switch (dialect) {
            case POSTGRESQL:
                return "SERIAL PRIMARY KEY";
            case SQL_SERVER:
            case SYBASE:
                return "INT IDENTITY PRIMARY KEY";
            case ORACLE:
            case ORACLE_12C:
            case DB2:
                return "INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY";
            default:
                return "INT AUTO_INCREMENT PRIMARY KEY";
        }
    }

    /** The value as an SQL literal that a column of the SQL type takes. */
    private static String literal(Object value, String sqlType) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            // true becomes TRUE for a BOOLEAN column and 1 for any other type, while numbers above
            // stay unquoted.
            return "BOOLEAN".equalsIgnoreCase(sqlType) ? value.toString().toUpperCase() : (Boolean) value ? "1" : "0";
        }
        String text;
        if (value instanceof Date) {
            // Dates are written in UTC, to the second, with no zone suffix.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            text = f.format((Date) value);
        } else if (value instanceof ObjectId) {
            text = ((ObjectId) value).toHexString();
        } else if (value instanceof org.bson.Document) {
            text = ((org.bson.Document) value).toJson();
        } else if (value instanceof List) {
            text = new org.bson.Document("a", value).toJson();
            // The list is serialised inside a one-field document and cut from the first [ to the
            // last ], which leaves only the array's JSON.
            text = text.substring(text.indexOf('['), text.lastIndexOf(']') + 1);
        } else {
            text = value.toString();
        }
        // Single quotes are doubled, so it's becomes 'it''s'.
        return "'" + text.replace("'", "''") + "'";
    }
}
