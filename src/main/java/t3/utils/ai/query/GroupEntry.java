package t3.utils.ai.query;

import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.model.Row;

/**
 * The rows of a related dataset that match one parent key.
 */
final class GroupEntry {
    final RowKey target;
    /**
     * Stays empty when the parent has no row, its key holds a null or no row matches.
     */
    final List<Row> rows = new ArrayList<>();

    GroupEntry(RowKey target) {
        this.target = target;
    }
}
