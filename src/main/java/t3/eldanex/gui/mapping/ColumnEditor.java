/*
 * Edits the first column of a join-condition table with a read-only combo of the joined dataset's
 * columns. Combo positions index straight into the column list. getValue finds the current
 * column's index, and setValue builds a new JoinCondition that keeps the parent column and has the
 * panel replace the old one. A selection listener bound to the row being edited is attached each
 * time the editor is requested.
 */
package t3.eldanex.gui.mapping;

import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;

import t3.utils.dataset.JoinCondition;

/**
 * Chooses the column of the joined dataset in a join condition; a choice applies at once.
 */
final class ColumnEditor extends EditingSupport {
    private final JoinEditPanel panel;
    private final List<String> columns;
    private final ComboBoxCellEditor editor;
    /**
     * The listener bound to the row most recently handed the editor; it is replaced on every
     * getCellEditor call.
     */
    private ColumnComboListener listener;

    ColumnEditor(JoinEditPanel panel, TableViewer viewer, List<String> columns) {
        super(viewer);
        this.panel = panel;
        this.columns = columns;
        editor = new ComboBoxCellEditor(viewer.getTable(), columns.toArray(new String[0]), SWT.READ_ONLY);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        CCombo combo = (CCombo) editor.getControl();
        // One combo serves every row, so the previous row's listener is detached before one for
        // this element is added; otherwise listeners for earlier rows would stay attached.
        if (listener != null) {
            combo.removeSelectionListener(listener);
        }
        listener = new ColumnComboListener(this, element, combo);
        combo.addSelectionListener(listener);
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        // A column that is null or not in the list gives -1.
        return columns.indexOf(((JoinCondition) element).getColumnName());
    }

    @Override
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        // -1 means no item was picked, so the condition is left as it is.
        if (index >= 0) {
            panel.replace(element, new JoinCondition(columns.get(index), ((JoinCondition) element).getAliasName()));
        }
    }
}
