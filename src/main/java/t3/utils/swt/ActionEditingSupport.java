package t3.utils.swt;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;

/**
 * Editing support that runs an action on the clicked element instead of opening a cell editor.
 * Subclasses override performAction.
 */
public abstract class ActionEditingSupport extends EditingSupport {

    protected ActionEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    /** Runs the action and refuses the edit, so no editor opens. */
    @Override
    protected boolean canEdit(Object element) {
        // JFace asks canEdit when a cell is activated, so the action runs on every such
        // activation.
        performAction(element);
        return false;
    }

    /** The action for a click on the element's cell; none by default. */
    protected void performAction(Object element) {
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // Never asked for, since canEdit always returns false.
        return null;
    }

    @Override
    protected Object getValue(Object element) {
        return null;
    }

    @Override
    protected void setValue(Object element, Object value) {
    }
}
