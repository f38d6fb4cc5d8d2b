/*
 * Used by the batch loading of related rows. load makes one GroupEntry per parent key, in parent
 * order, and reads the join values from each parent's row. It then asks the runner for the child
 * table's rows that match all distinct join values in a single query. Each returned row is added
 * to every group whose normalized key equals the row's normalized join columns. groups is read
 * after load returns.
 */
package t3.utils.ai.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import t3.sqlnosql.TableRef;
import t3.sqlnosql.model.ParamValue;
import t3.sqlnosql.model.Row;
import t3.utils.dataset.JoinCondition;

/**
 * Loads the rows of a related table for many parent rows with one query, and groups them by the
 * parent they join. Parents whose join columns hold null match nothing.
 */
final class RelationLoader {
    private final String parentName;
    private final TableRef table;
    private final List<JoinCondition> conditions;
    private final Set<String> fields;
    private final List<RowKey> parents;
    /**
     * Filled by load, one entry per parent and in the same order as parents, including parents
     * that match nothing.
     */
    final List<GroupEntry> groups = new ArrayList<>();

    RelationLoader(String parentName, TableRef table, List conditions, Set fields, List parents) {
        this.parentName = parentName;
        this.table = table;
        this.conditions = conditions;
        this.fields = fields;
        this.parents = parents;
    }

    void load(QueryRunner runner) {
        List<String> childColumns = conditions.stream().map(JoinCondition::getColumnName).collect(Collectors.toList());
        Map<List<Object>, List<GroupEntry>> byKey = new LinkedHashMap<>();
        List<List<ParamValue>> keyRows = new ArrayList<>();
        for (RowKey parent : parents) {
            GroupEntry group = new GroupEntry(parent);
            // The group is added before the checks below, so parents without a row or with a null
            // join value still get an empty group.
            groups.add(group);
            Row row = parent.getField(parentName);
            if (row == null) {
                continue;
            }
            List<Object> key = conditions.stream().map(c -> row.get(c.getAliasName())).collect(Collectors.toList());
            // Any null among the join values skips this parent, so its group stays empty.
            if (key.contains(null)) {
                continue;
            }
            List<Object> normalized = normalize(key);
            // Each distinct normalized key is sent to the query once. Parents that share a key
            // share one entry of byKey and each receives the same rows.
            if (!byKey.containsKey(normalized)) {
                keyRows.add(key.stream().map(ParamValue::new).collect(Collectors.toList()));
            }
            byKey.computeIfAbsent(normalized, k -> new ArrayList<>()).add(group);
        }
        if (keyRows.isEmpty()) {
            return;
        }
        // The join columns are always selected as well, so every result row can be matched back to
        // its key.
        Set<String> columns = new LinkedHashSet<>(fields);
        columns.addAll(childColumns);
        for (Row row : (List<Row>) runner.runQuery(table, new ArrayList<>(columns), childColumns, keyRows)) {
            List<Object> key = normalize(childColumns.stream().map(row::get).collect(Collectors.toList()));
            // A row whose key matches no parent is dropped. Rows are appended in the order the
            // query returns them.
            byKey.getOrDefault(key, Collections.emptyList()).forEach(group -> group.rows.add(row));
        }
    }

    /** Numbers of different Java types compare by value, so an INT key matches a BIGINT one. */
    private static List<Object> normalize(List<Object> key) {
        // For example, Integer 5, Long 5L and Double 5.0 all become BigDecimal 5 with scale 0 and
        // are then equal. Values other than numbers are left unchanged.
        return key.stream().map(v -> v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros() : v)
                .collect(Collectors.toList());
    }
}
