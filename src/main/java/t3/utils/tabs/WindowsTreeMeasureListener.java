package t3.utils.tabs;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

/**
 * On Windows, stretches the last column's cells to the tree's right edge, so the row's selection
 * and erase painting reach across the whole width.
 */
class WindowsTreeMeasureListener implements Listener {

    private final Tree tree;

    WindowsTreeMeasureListener(Tree tree) {
        this.tree = tree;
    }

    @Override
    public void handleEvent(Event event) {
        int columns = tree.getColumnCount();
        // With no columns the single cell is stretched; otherwise only the last column's cell is.
        if (columns == 0 || event.index == columns - 1) {
            // Math.max keeps a wider measured cell as it is.
            event.width = Math.max(event.width, tree.getClientArea().width - event.x);
        }
    }
}
