package t3.utils.docsview.tableview;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import t3.utils.docsview.DocsTableViewState;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;

/**
 * One level of the nested documents table: its rows (documents, sub-documents or array
 * elements) and their columns; a column of objects or arrays opens a child level.
 */
public final class DocsTableNode {

    /** What the levels of one table share: the state of their columns. */
    public static final class Context {
        private DocsTableViewState viewState;

        public DocsTableViewState getViewState() {
            return viewState;
        }

        public void setViewState(DocsTableViewState viewState) {
            this.viewState = viewState;
        }
    }

    private final Context context;
    private final String path;
    private final List<DocumentValue> rows;
    private final List<TableColumn2> columns = new ArrayList<>();

    public DocsTableNode(Context context, String path, List<DocumentValue> rows) {
        this.context = context;
        this.path = path;
        this.rows = rows;
        // Columns keep the order in which field names are first found, without repeats: rows {a,b}
        // and {b,c} give a, b, c.
        Set<String> names = new LinkedHashSet<>();
        boolean arrayValues = false;
        for (DocumentValue row : rows) {
            if (row.getType().isContainer()) {
                row.getChildren().forEach(child -> names.add(child.getName()));
            } else {
                // A row that is a plain value, such as a scalar array element, needs the array
                // value column.
                arrayValues = true;
            }
        }
        names.forEach(name -> columns.add(new TableColumn2(name, SortColumn.Data, rows)));
        if (arrayValues) {
            // The array value column has an empty name and comes after the field columns.
            columns.add(new TableColumn2("", SortColumn.ArrayValue, rows));
        }
    }

    public Context getContext() {
        return context;
    }

    /** The path of the level, e.g. {@code address.lines}; empty for the top. */
    public String getPath() {
        return path;
    }

    public List<TableColumn2> getColumns() {
        return columns;
    }

    public List<ColumnKey> getKeys() {
        List<ColumnKey> keys = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            keys.add(new ColumnKey(i));
        }
        return keys;
    }

    /**
     * The level of the column's objects (OBJECT) or of its array elements (ARRAY); this level
     * itself when no row has such a value there.
     */
    public DocsTableNode getChildForColumn(TableColumn2 column, FieldType type) {
        List<DocumentValue> childRows = new ArrayList<>();
        for (ColumnKey key : getKeys()) {
            // DOCUMENT values count as OBJECT; for ARRAY the elements of every row's array become
            // rows of the child level.
            column.getValue(key).filter(v -> v.getType() == type || type == FieldType.OBJECT && v.getType() == FieldType.DOCUMENT)
                    .ifPresent(v -> childRows.addAll(type == FieldType.ARRAY ? v.getChildren() : List.of(v)));
        }
        // With no matching cell, this level itself is returned rather than an empty one.
        return childRows.isEmpty() ? this : new DocsTableNode(context, childPath(column.getName()), childRows);
    }

    /** The level of one cell's fields or elements; this level itself for a plain value. */
    public DocsTableNode getChildForValue(DocumentValue cell) {
        // An empty object or array opens no level.
        if (!cell.getType().isContainer() || !cell.hasChildren()) {
            return this;
        }
        return new DocsTableNode(context, childPath(cell.getName()),
                cell.getType() == FieldType.ARRAY ? cell.getChildren() : List.of(cell));
    }

    private String childPath(String name) {
        // Example: "" and "address" give "address"; "address" and "lines" give "address.lines".
        return path.isEmpty() ? name : path + "." + name;
    }

    /** The level again, with the columns that the view state shows. */
    public DocsTableNode applyViewState(DocsTableViewState state) {
        // The state goes into the shared context, so every level of the table sees it.
        context.setViewState(state);
        DocsTableNode node = refresh();
        // Columns with no saved state stay visible; columns are removed from the new level, not
        // from this one.
        node.columns.removeIf(column -> state.hasColumnState(node, column) && !state.isColumnVisible(node, column));
        return node;
    }

    /** The level rebuilt from its rows. */
    public DocsTableNode refresh() {
        // Columns are rebuilt from the same rows list.
        return new DocsTableNode(context, path, rows);
    }
}
