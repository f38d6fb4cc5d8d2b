package t3.utils.ai.query;

import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.model.Row;

/**
 * The rows that make up one document or element, by dataset name: a row of the main dataset and
 * the rows joined to it. Keys are compared by identity.
 */
final class RowKey {
    final Map<String, Row> parentKey;

    RowKey(Map<String, Row> rows) {
        // The map passed in is copied, so later binds never change the caller's map.
        this.parentKey = new HashMap<>(rows);
    }

    void bind(String datasetName, Row row) {
        // Binding the same dataset name again replaces its row.
        parentKey.put(datasetName, row);
    }

    /** The row of a dataset, or null when none is bound. */
    Row getField(String datasetName) {
        return parentKey.get(datasetName);
    }
}
