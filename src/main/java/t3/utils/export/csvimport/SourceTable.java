/*
 * Shows a list of ImportTableEntry objects in an SWT table and edits them in place through one
 * TableEditor. A mouse press in column 1 or 2 opens a Text, and in column 3 a read-only CCombo of
 * insertion modes. Committing a value writes it into the entry, disposes the control, rebuilds
 * every row and calls onChange. The list is shared with the caller, and row i is entries.get(i)
 * only because refresh rebuilds the rows in list order. The caller must call refresh after
 * changing the list itself.
 */
package t3.utils.export.csvimport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.ExportInsertionMethod;

/**
 * The JSON sources of an import, one row each: the source, and the target database, collection
 * and insertion mode, which are edited in place. Delete removes the selected rows.
 */
class SourceTable extends Composite {

    private static final String[] COLUMNS = { "Source", "Target database", "Target collection", "Insertion mode" };

    private final List<ImportTableEntry> entries;
    private final Runnable onChange;
    private final Table table;
    private final TableEditor editor;

    SourceTable(Composite parent, List<ImportTableEntry> entries, Runnable onChange, Runnable onDelete) {
        super(parent, SWT.NONE);
        this.entries = entries;
        this.onChange = onChange;
        setLayout(new FillLayout());
        table = new Table(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (String title : COLUMNS) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            // The source column gets 300 pixels; the other columns get 160.
            column.setWidth(title.equals("Source") ? 300 : 160);
        }
        editor = new TableEditor(table);
        // Makes the editing control fill the whole cell width.
        editor.grabHorizontal = true;
        table.addListener(SWT.MouseDown, e -> edit(new Point(e.x, e.y)));
        table.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.DEL) {
                onDelete.run();
            }
        });
        refresh();
    }

    void refresh() {
        // A full rebuild, so row indices always follow the current list order.
        table.removeAll();
        for (ImportTableEntry entry : entries) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] { String.valueOf(entry.getSource()), entry.getDatabaseName(), entry.getCollectionName(),
                    entry.getInsertionMode().toLongDescription() });
        }
    }

    /** The selected rows, in any order. */
    List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<>();
        // The indices come in the table's selection order, not sorted. Removing from highest to
        // lowest keeps the remaining indices valid.
        for (int index : table.getSelectionIndices()) {
            indices.add(index);
        }
        return indices;
    }

    private void edit(Point point) {
        TableItem item = table.getItem(point);
        if (item == null) {
            return;
        }
        ImportTableEntry entry = entries.get(table.indexOf(item));
        // Starts at 1, so the source column is never edited.
        for (int column = 1; column < COLUMNS.length; column++) {
            if (item.getBounds(column).contains(point)) {
                openEditor(item, column, entry);
            }
        }
    }

    private void openEditor(TableItem item, int column, ImportTableEntry entry) {
        Control control;
        if (column == 3) {
            CCombo combo = new CCombo(table, SWT.READ_ONLY);
            for (ExportInsertionMethod method : ExportInsertionMethod.values()) {
                combo.add(method.toLongDescription());
            }
            // Combo index equals the enum ordinal, because the modes are added in declaration
            // order.
            combo.select(entry.getInsertionMode().ordinal());
            combo.addListener(SWT.Selection, e -> {
                entry.setInsertionMode(ExportInsertionMethod.values()[combo.getSelectionIndex()]);
                combo.dispose();
                changed();
            });
            // Leaving the combo without choosing disposes it and leaves the entry unchanged.
            combo.addListener(SWT.FocusOut, e -> combo.dispose());
            control = combo;
        } else {
            Text text = new Text(table, SWT.NONE);
            text.setText(item.getText(column));
            Runnable apply = () -> {
                // apply is reached from both Enter and focus loss. This guard makes any call after
                // the Text is disposed do nothing.
                if (text.isDisposed()) {
                    return;
                }
                if (column == 1) {
                    // Column 1 is the database and column 2 the collection. Values are trimmed,
                    // and an empty value is accepted.
                    entry.setDatabaseName(text.getText().trim());
                } else {
                    entry.setCollectionName(text.getText().trim());
                }
                text.dispose();
                changed();
            };
            text.addListener(SWT.DefaultSelection, e -> apply.run());
            text.addListener(SWT.FocusOut, e -> apply.run());
            text.selectAll();
            control = text;
        }
        editor.setEditor(control, item, column);
        control.setFocus();
    }

    private void changed() {
        // Rows are rebuilt before onChange runs, so the listener sees the table already updated.
        refresh();
        onChange.run();
    }
}
