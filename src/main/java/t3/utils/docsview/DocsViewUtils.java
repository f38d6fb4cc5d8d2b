/*
 * Helpers for DocsTableNode trees. refreshUntilStable reapplies a view state until no new columns
 * appear. resetViewState clears the context's state and refreshes. collectDataNodes walks child
 * nodes breadth-first and gathers the columns of those that hold data.
 */
package t3.utils.docsview;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

import t3.utils.docsview.tableview.ColumnKey;
import t3.utils.docsview.tableview.DocsTableNode;
import t3.utils.docsview.tableview.SortColumn;
import t3.utils.docsview.tableview.TableColumn2;
import t3.utils.document.DocumentValue;
import t3.utils.document.FieldType;

/**
 * Utils for the docs table view.
 */
public final class DocsViewUtils {
    private DocsViewUtils() {/* No op. */}


    /**
     * Applies the view state repeatedly until every column of the resulting node has its state set.
     */
    public static DocsTableNode refreshUntilStable(DocsTableNode node) {
        DocsTableNode result = node;
        // A context without a view state gets a fresh DocsTableViewState, which is not stored
        // back, so the column states recorded here are not kept after the call.
        DocsTableViewState viewState = result.getContext().getViewState();
        if (viewState == null) viewState = new DocsTableViewState();
        boolean refreshSuccess;

        // Each pass applies the state and marks every column of the result as set, and the loop
        // repeats while a pass met a column with no recorded state; if applying the state exposes
        // two new columns, one more pass runs, and it stops on the first pass whose columns were
        // all recorded before.
        do {
            refreshSuccess = false;
            result = result.applyViewState(viewState);
            for (TableColumn2 column : result.getColumns()) {
                refreshSuccess |= !(viewState.hasColumnState(result, column));
                viewState.setColumnState(result, column, true);
            }
        } while (refreshSuccess);

        return result;
    }


    public static DocsTableNode resetViewState(DocsTableNode node) {
        // Unlike refreshUntilStable, this needs the context to hold a view state, and it returns
        // the node produced by refresh rather than the node passed in.
        node.getContext().getViewState().reset();
        return node.refresh();
    }


    /**
     * Return a list of all columns of the {@link DocsTableNode}s reachable from the supplied
     * {@link DocsTableNode} that contain data columns.
     */
    public static List collectDataNodes(DocsTableNode root) {
        List result = new ArrayList<>();
        Deque<DocsTableNode> queue = new LinkedList<>();
        queue.add(root);

        // A child counts only if it is a different node from its parent and at least one of its
        // columns qualifies; then all its columns are added and it is queued so its own children
        // are explored too.
        while (!queue.isEmpty()) {
            DocsTableNode parent = queue.removeFirst();

            // explore col.OBJECT
            for (TableColumn2 col : parent.getColumns()) {
                DocsTableNode node = parent.getChildForColumn(col, FieldType.OBJECT);
                // Object children need a Data column, while the array and per-value children below
                // also accept ArrayValue columns.
                if (node != parent && node.getColumns().stream().anyMatch(c -> c.getSortColumn() == SortColumn.Data)) {
                    result.addAll(node.getColumns());
                    queue.add(node);
                }
            }

            // explore col.ARRAY
            for (TableColumn2 col : parent.getColumns()) {
                DocsTableNode node = parent.getChildForColumn(col, FieldType.ARRAY);
                if (node != parent && node.getColumns().stream().anyMatch(c -> c.getSortColumn() == SortColumn.Data || c.getSortColumn() == SortColumn.ArrayValue)) {
                    result.addAll(node.getColumns());
                    queue.add(node);
                }
            }

            // explore each doc
            for (TableColumn2 col : parent.getColumns()) {
                for (ColumnKey key : parent.getKeys()) {
                    // Cells are visited for every column and key pair, and keys with no value in
                    // this column are skipped.
                    DocumentValue cell = col.getValue(key).orElse(null);
                    if (cell == null) continue;
                    DocsTableNode node = parent.getChildForValue(cell);
                    if (node != parent && node.getColumns().stream().anyMatch(
                            c -> c.getSortColumn() == SortColumn.Data || c.getSortColumn() == SortColumn.ArrayValue)) {
                        result.addAll(node.getColumns());
                        queue.add(node);
                    }
                }
            }
        }

        return result;
    }

}
