/*
 * Pairs a column name and SQL type for one exported field, with map conversion for saving and
 * value equality over both parts.
 */
package t3.utils.export;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The SQL column a document field is exported to: its name and SQL type.
 */
public class SqlColumnMapping {

    private final String columnName;
    private final String sqlType;

    public SqlColumnMapping(String columnName, String sqlType) {
        this.columnName = columnName;
        this.sqlType = sqlType;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getSqlType() {
        return sqlType;
    }

    /**
     * These keys must match the ones fromMap reads; a null name or type is stored as a null entry.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> m = new HashMap<>();
        m.put("columnName", columnName);
        m.put("sqlType", sqlType);
        return m;
    }

    /**
     * A missing key gives a null part, and a non-String value under either key throws
     * ClassCastException.
     */
    public static SqlColumnMapping fromMap(Map<String, Object> m) {
        return new SqlColumnMapping((String) m.get("columnName"), (String) m.get("sqlType"));
    }

    /**
     * Equal when both name and type match, nulls included, which together with hashCode lets
     * mappings serve as map keys or set members.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SqlColumnMapping && Objects.equals(columnName, ((SqlColumnMapping) o).columnName)
                && Objects.equals(sqlType, ((SqlColumnMapping) o).sqlType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, sqlType);
    }
}
