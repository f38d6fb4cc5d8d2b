/*
 * Gives every element of a column one shared text cell editor and always allows editing;
 * subclasses supply getValue and setValue, which JFace's EditingSupport leaves abstract.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Edits a cell of a table or tree as text.
 */
public abstract class TextEditingSupport extends EditingSupport {
    private final CellEditor editor;

    protected TextEditingSupport(ColumnViewer viewer) {
        super(viewer);
        // Table and Tree controls are Composites, so the cast holds for their viewers.
        editor = new TextCellEditor((Composite) viewer.getControl());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
}
