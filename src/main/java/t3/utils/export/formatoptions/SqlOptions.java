/*
 * Holds SQL export settings as public fields with defaults, plus an insertion-ordered map of
 * column mappings keyed by field path. toMap saves the settings and each mapping's own map.
 * fromMap restores them and, for every saved path, also adds a string-typed document value to
 * selectedDocuments. Equality and hashing go through toMap, so selectedDocuments plays no part in
 * them.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.sqlnosql.SqlFormat;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;

/**
 * How documents are exported as SQL: the dialect, table, statements to add and the column each
 * selected field goes to, keyed by the field's path.
 */
public class SqlOptions {

    public SqlFormat sqlFormat = SqlFormat.MYSQL;
    public String tableName = "table_name";
    public String schemaName;
    public boolean createTable = true;
    public boolean dropTable;
    public boolean primaryKey;
    public List<DocumentValue> selectedDocuments = new ArrayList<>();
    /**
     * A linked map, so column order follows the order the paths were put in, and toMap keeps that
     * order in the saved map.
     */
    private final Map<String, SqlColumnMapping> columnMappings = new LinkedHashMap<>();

    public SqlFormat getDialect() {
        return sqlFormat;
    }

    public Map<String, SqlColumnMapping> columnMappings() {
        return columnMappings;
    }

    public void putColumnMapping(String path, SqlColumnMapping mapping) {
        columnMappings.put(path, mapping);
    }

    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("sqlFormat", sqlFormat.name());
        m.put("tableName", tableName);
        m.put("schemaName", schemaName);
        m.put("createTable", createTable);
        m.put("dropTable", dropTable);
        m.put("primaryKey", primaryKey);
        Map<String, Object> mappings = new LinkedHashMap<>();
        columnMappings.forEach((path, c) -> mappings.put(path, c.toMap()));
        m.put("columnMappings", mappings);
        return m;
    }

    @SuppressWarnings("unchecked")
    public static SqlOptions fromMap(Map<String, Object> m) {
        SqlOptions o = new SqlOptions();
        // A missing sqlFormat key passes null to valueOf, which throws; the boolean flags below do
        // not fail this way.
        o.sqlFormat = SqlFormat.valueOf((String) m.get("sqlFormat"));
        o.tableName = (String) m.get("tableName");
        o.schemaName = (String) m.get("schemaName");
        // Boolean.TRUE.equals turns a missing or non-Boolean value into false, so a map without
        // createTable turns off its default of true.
        o.createTable = Boolean.TRUE.equals(m.get("createTable"));
        o.dropTable = Boolean.TRUE.equals(m.get("dropTable"));
        o.primaryKey = Boolean.TRUE.equals(m.get("primaryKey"));
        Map<String, Map<String, Object>> mappings = (Map<String, Map<String, Object>>) m.get("columnMappings");
        if (mappings != null) {
            mappings.forEach((path, c) -> {
                o.columnMappings.put(path, SqlColumnMapping.fromMap(c));
                // Saved field types are not kept; every restored path is listed as a string field.
                o.selectedDocuments.add(new DocumentValue(path, FieldType.STRING));
            });
        }
        return o;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SqlOptions && toMap().equals(((SqlOptions) o).toMap());
    }

    @Override
    public int hashCode() {
        return Objects.hash(toMap());
    }
}
