/*
 * Remembers per-column visibility of the documents table, keyed by the node's path and the
 * column's name joined with a slash. Columns without a stored entry count as visible, and reset
 * forgets every entry.
 */
package t3.utils.docsview;

import java.util.HashMap;
import java.util.Map;

import t3.utils.docsview.tableview.DocsTableNode;
import t3.utils.docsview.tableview.TableColumn2;

/**
 * Which columns of each level of the documents table are shown, by level path and column name.
 */
public class DocsTableViewState {

    private final Map<String, Boolean> columns = new HashMap<>();

    private static String key(DocsTableNode node, TableColumn2 column) {
        // e.g. node path orders and column total give the key orders/total.
        return node.getPath() + "/" + column.getName();
    }

    public boolean hasColumnState(DocsTableNode node, TableColumn2 column) {
        return columns.containsKey(key(node, column));
    }

    public boolean isColumnVisible(DocsTableNode node, TableColumn2 column) {
        // Unknown columns report true, so hasColumnState is what tells a stored true from the
        // default.
        return columns.getOrDefault(key(node, column), true);
    }

    public void setColumnState(DocsTableNode node, TableColumn2 column, boolean visible) {
        columns.put(key(node, column), visible);
    }

    public void reset() {
        columns.clear();
    }
}
