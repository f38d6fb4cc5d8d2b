package t3.sqlnosql.query;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds where-clause conditions.
 */
public final class Conditions {

    private Conditions() {
    }

    /** Each column equals its parameter, e.g. "a = ? AND b = ?". */
    public static Condition of(List<String> columns) {
        // Columns are quoted by the dialect; an empty list gives an empty expression.
        return (format, alias) -> columns.stream()
                .map(c -> (alias == null ? "" : format.quote(alias) + ".") + format.quote(c) + " = ?")
                .collect(Collectors.joining(" AND "));
    }

    /** True when any of the conditions holds. */
    public static Condition any(List<Condition> conditions) {
        // Each part is wrapped in parentheses so its ANDs bind before the OR, e.g. "(a = ? AND b =
        // ?) OR (a = ?)"; the parameters follow the condition order.
        return (format, alias) -> conditions.stream().map(c -> "(" + c.toSql(format, alias) + ")")
                .collect(Collectors.joining(" OR "));
    }
}
