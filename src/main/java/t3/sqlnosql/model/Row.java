package t3.sqlnosql.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One result row: the values and JDBC types by column label, in select order.
 */
public final class Row {
    /**
     * Both maps share their keys; insertion keeps select order, and putting a label again replaces
     * its value but keeps its first position.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Integer> types = new LinkedHashMap<>();

    public void put(String column, int jdbcType, Object value) {
        values.put(column, value);
        types.put(column, jdbcType);
    }

    /** The value of a column; a name that differs only in case still matches. */
    public Object get(String column) {
        return values.get(resolve(column));
    }

    public int getType(String column) {
        Integer type = types.get(resolve(column));
        // An unknown column gives OTHER instead of failing.
        return type == null ? java.sql.Types.OTHER : type;
    }

    public boolean has(String column) {
        return values.containsKey(resolve(column));
    }

    private String resolve(String column) {
        if (values.containsKey(column)) {
            return column;
        }
        // The first label equal ignoring case, in select order, wins; with no match the name comes
        // back unchanged, so lookups miss.
        return values.keySet().stream().filter(c -> c.equalsIgnoreCase(column)).findFirst().orElse(column);
    }
}
