package t3.utils.docsview.tableview;

import java.util.List;
import java.util.Optional;

import t3.utils.document.DocumentValue;

/**
 * A column of the documents table: the field of that name in each row, or each row's own value
 * for the column of array elements.
 */
public final class TableColumn2 {

    private final String name;
    private final SortColumn sortColumn;
    private final List<DocumentValue> rows;

    TableColumn2(String name, SortColumn sortColumn, List<DocumentValue> rows) {
        this.name = name;
        this.sortColumn = sortColumn;
        // The rows list is the level's own; a key's row is an index into it.
        this.rows = rows;
    }

    public String getName() {
        return name;
    }

    public SortColumn getSortColumn() {
        return sortColumn;
    }

    /** The cell of the row, empty when the row has no such field. */
    public Optional<DocumentValue> getValue(ColumnKey key) {
        DocumentValue row = rows.get(key.getRow());
        // A row without the named field gives an empty result.
        return Optional.ofNullable(sortColumn == SortColumn.ArrayValue ? row : row.get(name));
    }
}
