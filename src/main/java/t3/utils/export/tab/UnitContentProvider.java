/*
 * Supplies the unit tree with its rows. The input list gives the top-level nodes, and each
 * ExportNode reports its own children, so the lines of a custom query appear beneath their unit
 * and name that unit as their parent.
 */
package t3.utils.export.tab;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The units of an export tab, with the lines of a custom query under its unit.
 */
class UnitContentProvider implements ITreeContentProvider {

    final ExportTab tab;

    UnitContentProvider(ExportTab tab) {
        this.tab = tab;
    }

    @Override
    public Object[] getElements(Object input) {
        return ((List<?>) input).toArray();
    }

    @Override
    public Object[] getChildren(Object parent) {
        List<?> children = ((ExportNode) parent).getChildren();
        // A node without children returns null, which becomes an empty array here.
        return children == null ? new Object[0] : children.toArray();
    }

    @Override
    public Object getParent(Object element) {
        // Only query lines have a parent; units are top-level, so they get null.
        return element instanceof UnitDetailNode ? ((UnitDetailNode) element).getEntry() : null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((ExportNode) element).hasChildren();
    }
}
