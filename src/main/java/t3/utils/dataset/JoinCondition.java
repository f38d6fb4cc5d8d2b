package t3.utils.dataset;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One equality of a join: a column of the joined (child) dataset equals a column of its parent,
 * the alias side.
 */
public final class JoinCondition {
    private final String columnName;
    private final String aliasName;

    public JoinCondition(String columnName, String aliasName) {
        this.columnName = columnName;
        this.aliasName = aliasName;
    }

    /** The column of the joined dataset. */
    public String getColumnName() {
        return columnName;
    }

    /** The column of the parent dataset. */
    public String getAliasName() {
        return aliasName;
    }

    /**
     * Saved under the keys "column" and "alias"; fromMap reads the same keys, so renaming a key on
     * one side breaks maps saved by the other.
     */
    Map toMap() {
        Map map = new HashMap();
        map.put("column", columnName);
        map.put("alias", aliasName);
        return map;
    }

    /**
     * A missing key gives a null column or alias, not an error.
     */
    static JoinCondition fromMap(Map map) {
        return new JoinCondition((String) map.get("column"), (String) map.get("alias"));
    }

    /**
     * Equal when both columns match; two nulls count as a match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof JoinCondition && Objects.equals(columnName, ((JoinCondition) o).columnName)
                && Objects.equals(aliasName, ((JoinCondition) o).aliasName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columnName, aliasName);
    }
}
