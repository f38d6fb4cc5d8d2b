package t3.utils.viewers;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Editing support that edits a table cell as text; subclasses read and write the value.
 */
public abstract class TextCellEditingSupport extends EditingSupport {

    private final TextCellEditor editor;

    protected TextCellEditingSupport(TableViewer viewer) {
        super(viewer);
        // One editor on the viewer's table, made once; getCellEditor hands it to every element of
        // the column.
        editor = new TextCellEditor(viewer.getTable());
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }
}
