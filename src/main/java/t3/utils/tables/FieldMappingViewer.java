/*
 * Wraps an SWT Table as a FieldMappingTable. setColumns copies the rows, rebuilds the table's
 * columns from the FieldColumn list and calls refresh, which recreates one item per row in list
 * order, so a table item's index is also its index in rows. A mouse press goes through edit to
 * openEditor, which places a read-only CCombo or a Text over the pressed cell through one shared
 * TableEditor. finish then disposes that control, passes the value to the column's Editor and
 * refreshes every item.
 */
package t3.utils.tables;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A field mapping table on an SWT table: a click on an editable cell opens a combo or a text field
 * over it, and the value is applied when the editor closes.
 */
public class FieldMappingViewer extends FieldMappingTable {

    private final Table table;
    private final TableEditor cellEditor;
    private final boolean editable;
    /**
     * Holds a copy of the list given to setColumns. getRows returns this same list, so changes
     * made through it show after the next refresh.
     */
    private List<Object[]> rows = new ArrayList<>();
    private List<FieldColumn> columns = new ArrayList<>();

    private FieldMappingViewer(Composite parent, int style, boolean multiSelect, boolean editable) {
        super(parent, style);
        this.editable = editable;
        setLayout(new FillLayout());
        // The style passed to the constructor goes to the outer Composite only. The table itself
        // always gets a border, whole-row selection, and MULTI or SINGLE as multiSelect says.
        table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | (multiSelect ? SWT.MULTI : SWT.SINGLE));
        cellEditor = new TableEditor(table);
        // Stretches each editor control across the full width of its cell.
        cellEditor.grabHorizontal = true;
        // Every press on the table is checked for an editable cell; edit returns at once when the
        // viewer was created with editable false.
        table.addListener(SWT.MouseDown, e -> edit(new Point(e.x, e.y)));
    }

    public static FieldMappingViewer create(Composite parent, int style, boolean multiSelect, boolean editable) {
        return new FieldMappingViewer(parent, style, multiSelect, editable);
    }

    @Override
    public void setColumns(List rows, List<FieldColumn> columns) {
        // The copy keeps later changes to the caller's list out of this table. The columns list is
        // kept as given.
        this.rows = new ArrayList<>(rows);
        this.columns = columns;
        // Old columns are disposed first, so calling setColumns again replaces the columns instead
        // of appending to them.
        for (TableColumn c : table.getColumns()) {
            c.dispose();
        }
        for (FieldColumn column : columns) {
            TableColumn c = new TableColumn(table, SWT.NONE);
            c.setText(column.text);
            c.setWidth(column.width);
        }
        refresh();
    }

    @Override
    public void refresh() {
        // All items are removed and rebuilt, so the item at index i always shows rows.get(i).
        table.removeAll();
        for (Object[] row : rows) {
            TableItem item = new TableItem(table, SWT.NONE);
            for (int i = 0; i < columns.size(); i++) {
                // String.valueOf turns a null text into the string "null" instead of passing null
                // to setText.
                item.setText(i, String.valueOf(columns.get(i).textProvider.getText(row)));
            }
        }
    }

    private void edit(Point point) {
        if (!editable) {
            return;
        }
        // Gives null when the press falls below the last row, and the method then returns.
        TableItem item = table.getItem(point);
        if (item == null) {
            return;
        }
        int rowIndex = table.indexOf(item);
        for (int i = 0; i < columns.size(); i++) {
            FieldColumn column = columns.get(i);
            // A cell opens only when its column has an Editor and the press lies inside that
            // cell's bounds, so columns without an Editor stay read-only.
            if (column.editor != null && item.getBounds(i).contains(point)) {
                openEditor(item, i, rowIndex, column.editor);
            }
        }
    }

    private void openEditor(TableItem item, int columnIndex, int rowIndex, FieldColumn.Editor editor) {
        // The row array is looked up now and captured by the listeners, so finish reports this
        // same array even after a refresh.
        Object[] row = rows.get(rowIndex);
        String[] choices = editor.getChoices(row);
        Control control;
        // Any non-null choice list, even an empty one, gives a read-only combo; null gives a free
        // text field.
        if (choices != null) {
            CCombo combo = new CCombo(table, SWT.READ_ONLY);
            combo.setItems(choices);
            // Both kinds of editor start from the cell's shown text, not from the raw row value.
            combo.setText(item.getText(columnIndex));
            combo.addListener(SWT.Selection, e -> finish(combo, rowIndex, row, editor, combo.getText()));
            // Losing focus without a choice disposes the combo and applies nothing.
            combo.addListener(SWT.FocusOut, e -> combo.dispose());
            control = combo;
        } else {
            Text text = new Text(table, SWT.NONE);
            text.setText(item.getText(columnIndex));
            // Enter and a loss of focus both apply the typed text. finish returns at once for a
            // disposed control, so only the first of these events applies the value.
            text.addListener(SWT.DefaultSelection, e -> finish(text, rowIndex, row, editor, text.getText()));
            text.addListener(SWT.FocusOut, e -> finish(text, rowIndex, row, editor, text.getText()));
            text.selectAll();
            control = text;
        }
        cellEditor.setEditor(control, item, columnIndex);
        // Focus is moved here so typing goes straight into the editor and a later loss of focus
        // closes it.
        control.setFocus();
    }

    private void finish(Control control, int rowIndex, Object[] row, FieldColumn.Editor editor, String value) {
        if (control.isDisposed()) {
            return;
        }
        // Disposing first marks this edit as finished for any further event that arrives on the
        // control.
        control.dispose();
        editor.edited(rowIndex, row, value);
        // refresh re-reads every cell, so any change the Editor made to this row or to other rows
        // appears.
        refresh();
    }

    @Override
    public void setLinesVisible(boolean visible) {
        table.setLinesVisible(visible);
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        table.setHeaderVisible(visible);
    }

    @Override
    public void addListener(SelectionListener listener) {
        table.addSelectionListener(listener);
    }

    @Override
    public List<Object[]> getRows() {
        return rows;
    }

    @Override
    public int getSelectedRow() {
        // Gives -1 when no row is selected.
        return table.getSelectionIndex();
    }
}
